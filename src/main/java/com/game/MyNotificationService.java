/*
 * Schedules local notifications as delayed messages on a main-looper Handler and posts each one
 * only while the game is not shown. onStartCommand reads a start type from the intent. One type
 * schedules a NotificationData at its fireTime, two others drop pending messages and cancel posted
 * notifications, and the foreground, background and destroy types set gameShown. When a message
 * fires, it is posted only if gameShown is false, and a repeating one is queued again whether or
 * not it was shown. A broadcast for a destroy action also clears gameShown. Schedules live only in
 * memory and are dropped in onDestroy.
 */
package com.game;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.extensions.NotificationData;

public class MyNotificationService extends Service {
    private NotificationManager manager;
    private boolean gameShown = false;
    /** Each pending notification is a message whose what is its tag. */
    private final Handler handler = new Handler(Looper.getMainLooper(), message -> {
        NotificationData data = (NotificationData) message.obj;
        if (!gameShown) {
            show(data);
        }
        // With repeat 30 the next firing is queued 30000 ms after this one is handled.
        if (data.repeat > 0) {
            schedule(data, data.repeat * 1000L);
        }
        return true;
    });

    private final BroadcastReceiver destroyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            gameShown = false;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        manager = getSystemService(NotificationManager.class);
        // A channel's sound cannot be changed once it is created, so there is one silent and one
        // sounding channel, and playSound picks between them.
        NotificationChannel silent = new NotificationChannel("silent", "silent", NotificationManager.IMPORTANCE_DEFAULT);
        silent.setSound(null, null);
        manager.createNotificationChannel(silent);
        manager.createNotificationChannel(new NotificationChannel("sound", "sound", NotificationManager.IMPORTANCE_DEFAULT));
        // Not exported, so other apps cannot send this action to the receiver.
        registerReceiver(destroyReceiver, new IntentFilter("com.gzzhongw.action.destroy"), RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no type in the intent, the default matches no case, so the start only creates the
        // service.
        switch (intent.getIntExtra(GameActivity.SERVICE_START_TYPE, GameActivity.SERVICE_START_FROM_INIT)) {
            case GameActivity.SERVICE_ADD_MSG_FROM_GAME:
                NotificationData data = (NotificationData) intent.getSerializableExtra(GameActivity.MAIN_ACTIVITY_NAME);
                // fireTime is in epoch seconds. With fireTime 1000 and the clock at 940000 ms the
                // delay is 60000 ms. A past time gives a negative delay, which Handler treats as
                // due at once.
                schedule(data, data.fireTime * 1000 - System.currentTimeMillis());
                break;
            case GameActivity.SERVICE_REMOVE_NOTIF_MSG:
                int tag = intent.getIntExtra(GameActivity.SERVICE_REMOVE_TAG, 0);
                // Drops both the pending firing and any queued repeat for this tag, then removes a
                // notification that was already posted.
                handler.removeMessages(tag);
                manager.cancel(tag);
                break;
            case GameActivity.SERVICE_REMOVE_ALL_NOTIFS_MSG:
                handler.removeCallbacksAndMessages(null);
                manager.cancelAll();
                break;
            case GameActivity.SERVICE_ACTIVITY_FOREGROUND:
                gameShown = true;
                break;
            case GameActivity.SERVICE_ACTIVITY_BACKGROUND:
            case GameActivity.SERVICE_DESTORY_ACTIVITY:
                gameShown = false;
                break;
        }
        // Not restarted after the process is killed, so pending schedules are lost.
        return START_NOT_STICKY;
    }

    private void schedule(NotificationData data, long delayMillis) {
        // One message per tag: adding a tag that is already scheduled replaces the earlier
        // schedule.
        handler.removeMessages(data.tag);
        handler.sendMessageDelayed(handler.obtainMessage(data.tag, data), delayMillis);
    }

    private void show(NotificationData data) {
        Intent open = new Intent().setClassName(this, GameActivity.MAIN_ACTIVITY_NAME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The tag as request code gives each notification its own PendingIntent.
        Notification.Builder builder = new Notification.Builder(this, data.playSound ? "sound" : "silent")
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(data.title)
                .setContentText(data.subtitle)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, data.tag, open,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        // getIdentifier gives 0 when no drawable has that name, for example an empty one, so the
        // large icon is left off.
        int icon = getResources().getIdentifier(data.largeIconName, "drawable", getPackageName());
        if (icon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), icon));
        }
        // Posting with a tag that is already shown replaces that notification.
        manager.notify(data.tag, builder.build());
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(destroyReceiver);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients cannot bind to this service; it is only started.
        return null;
    }
}
