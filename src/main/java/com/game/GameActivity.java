/*
 * Hosts the Cocos2d-x game view and connects it to the SDK facade, a local-notification service
 * and a download service. Each lifecycle callback runs its superclass step and, unless the
 * inherited mRepeatCreate flag is set, forwards the event to SdkFacade.getGameSdk(). onCreate
 * starts MyNotificationService and binds MyDownloadService. onResume and onPause tell the
 * notification service whether the game is in the foreground. onDestroy unbinds the download
 * service and sends a destroy broadcast limited to this package. The public static methods are
 * called from the game side and reach Android through the inherited static sContext.
 */
package com.game;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.view.WindowManager;

import com.cgamex.usdk.api.CGamexSDK;
import com.dacheng.sdk.facade.SdkFacade;
import com.extensions.DownloadChecker;
import com.extensions.MyDownloadService;
import com.extensions.NotificationData;

import java.io.File;

import org.cocos2dx.extensions.speech.SpeechInitializer;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class GameActivity extends Cocos2dxActivity {
    /**
     * Also used as the extra key under which addLocalNotification stores its NotificationData.
     */
    public static final String MAIN_ACTIVITY_NAME = "com.game.GameActivity";

    /**
     * Values for the SERVICE_START_TYPE extra, telling MyNotificationService which request an
     * intent carries; this class sends 1, 2, 4, 5, 6 and 7, but not 0 or 3.
     */
    public static final int SERVICE_START_FROM_INIT = 0;
    public static final int SERVICE_START_FROM_GAME = 1;
    public static final int SERVICE_ADD_MSG_FROM_GAME = 2;
    public static final int SERVICE_DESTORY_ACTIVITY = 3;
    public static final int SERVICE_REMOVE_NOTIF_MSG = 4;
    public static final int SERVICE_REMOVE_ALL_NOTIFS_MSG = 5;
    public static final int SERVICE_ACTIVITY_BACKGROUND = 6;
    public static final int SERVICE_ACTIVITY_FOREGROUND = 7;
    public static final String SERVICE_START_TYPE = "startType";
    /**
     * Extra key for the int tag of the notification to drop, sent together with
     * SERVICE_REMOVE_NOTIF_MSG.
     */
    public static final String SERVICE_REMOVE_TAG = "removeTag";

    /**
     * Static, so the static bridge methods can reach the service. It stays null until
     * onServiceConnected runs and again once onDestroy unbinds; then the download methods do
     * nothing or return false.
     */
    private static MyDownloadService downloadService = null;
    /**
     * Volatile because it is written inside Runnables posted to the UI thread and read by
     * addAImageDownload on whatever thread calls it. It takes startDownload's result and is
     * cleared by stopMiniDownload, by a disconnect and by onDestroy.
     */
    private static volatile boolean downloadActive = false;

    private ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Only the service object is taken from the local binder; downloadActive keeps its
            // current value.
            downloadService = ((MyDownloadService.DownloadBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The service went away, so the reference and the active flag are both dropped;
            // download calls do nothing until onServiceConnected runs again.
            downloadService = null;
            downloadActive = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For a repeat instance only the superclass setup runs: no speech init, notification
        // service, binding or SDK init.
        if (mRepeatCreate) {
            return;
        }
        Cocos2dxHelper.retrieveAppWorkPath();
        SpeechInitializer.initialize(this);
        resetScreenOriatation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // Stores "true" under short_cut_fsqy the first time; the write is skipped once the key
        // already holds that value.
        if(!Cocos2dxHelper.getStringForKey("short_cut_fsqy", "").equals("true")){
            Cocos2dxHelper.setStringForKey("short_cut_fsqy", "true");
        }
        startNotificationService();

        // Bound through sContext, not this, so onDestroy must unbind through the same sContext.
        Intent postDownService = new Intent(sContext, MyDownloadService.class);
        // downloadService is filled in later by downloadConnection, so it can still be null right
        // after onCreate returns.
        sContext.bindService(postDownService, downloadConnection, BIND_AUTO_CREATE);

        SdkFacade.init(this);
        CGamexSDK.onCreate(this);
    }

    @Override
    public void onBackPressed() {
        // super runs before the repeat check, so the superclass back handling happens even for a
        // repeat instance.
        super.onBackPressed();
        if (mRepeatCreate) {
            return;
        }
        CGamexSDK.onBackPressed(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mRepeatCreate) {
            return;
        }
        SdkFacade.getGameSdk().onActivityStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mRepeatCreate) {
            return;
        }
        SdkFacade.getGameSdk().onActivityStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mRepeatCreate) {
            return;
        }
        SdkFacade.getGameSdk().onActivityRestart();
    }

    @Override
    protected void onResume() {
        // Here, and in onPause, the notification service and the SDK are told before the
        // superclass step runs.
        if (!mRepeatCreate) {
            notifyForeground();
            SdkFacade.getGameSdk().onActivityResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (!mRepeatCreate) {
            notifyBackground();
            SdkFacade.getGameSdk().onActivityPause();
        }
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mRepeatCreate) {
            return;
        }
        setIntent(intent);
        SdkFacade.getGameSdk().onActivityNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // The SDK gets its destroy callback before super.onDestroy; unbinding and the broadcast
        // come after it.
        if (!mRepeatCreate) {
            SdkFacade.getGameSdk().onActivityDestroy();
        }
        super.onDestroy();
        if (!mRepeatCreate) {
            // unbindService throws IllegalArgumentException when the connection is not bound, so a
            // failure is logged and destroy carries on.
            try {
                sContext.unbindService(downloadConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared by hand because unbinding does not call onServiceDisconnected, and these
            // static fields would otherwise outlive this activity.
            downloadService = null;
            downloadActive = false;
            try {
                sendDestroyBroadcast();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        if (mRepeatCreate) {
            return;
        }
        // Results are forwarded only to the SDK; the superclass handler is not called here.
        SdkFacade.getGameSdk().onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mRepeatCreate) {
            return;
        }
        SdkFacade.getGameSdk().onConfigChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mRepeatCreate) {
            return;
        }
        SdkFacade.getGameSdk().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mRepeatCreate) {
            return;
        }
        SdkFacade.getGameSdk().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mRepeatCreate) {
            return;
        }
        SdkFacade.getGameSdk().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
        if (mRepeatCreate) {
            return;
        }
        SdkFacade.getGameSdk().onWindowAttributesChanged(params);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Asks for an RGB565 colour buffer with no alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    /**
     * Hands the login request to SdkFacade and reports true at once; the outcome can be read
     * through loginResultSDK.
     */
    public static boolean initSDK(String param) {
        SdkFacade.login(param);
        return true;
    }

    public static void exitSDK() {
        SdkFacade.exit();
    }

    public static void logoutSDK(){
        SdkFacade.logout();
    }

    public static String loginResultSDK(){
        return SdkFacade.getLoginResult();
    }

    public static int isInvalidSDK() {
        return SdkFacade.getSessionState();
    }

    /**
     * Returns true once the request is handed over, so the result says nothing about whether the
     * payment succeeded.
     */
    public static boolean paySDK(String param) {
        SdkFacade.pay(param);
        return true;
    }

    /**
     * postInfoSDK, levelUpTo and createRole all forward to submitRoleData; only this one passes
     * its result back.
     */
    public static String postInfoSDK(String param) {
        return SdkFacade.submitRoleData(param);
    }

    public static void levelUpTo(String param){
        SdkFacade.submitRoleData(param);
    }

    public static void createRole(String param){
        SdkFacade.submitRoleData(param);
    }

    public static void chargeStatus(String param) {
        SdkFacade.setSessionData(param);
    }

    /**
     * The argument is ignored and an empty string is returned whatever finishGame does.
     */
    public static String exitGame(String param){
        SdkFacade.finishGame();
        return "";
    }

    public static String createAccountSDK(String param) {
        SdkFacade.setAccountId(param);
        return "";
    }

    public static String channelCenter(String param)
    {
        SdkFacade.onRoleCreate(param);
        return "";
    }

    /**
     * These four getters ignore their argument and each return one SDK value: user id, token,
     * channel id and platform name.
     */
    public static String getGameChannelId(String param)
    {
        return SdkFacade.getUserId();
    }

    public static String getChannelParameter1(String param)
    {
        return SdkFacade.getToken();
    }

    public static String getChannelParameter2(String param)
    {
        return SdkFacade.getChannelId();
    }

    public static String getCustomValue(String param)
    {
        return SdkFacade.getPlatformName();
    }

    public static String initDataEye(String param) {
        return SdkFacade.setExtraData(param);
    }

    public static String switchAccount(String param)
    {
        SdkFacade.getGameSdk().onSwitchAccount();
        return "";
    }

    /**
     * Looks up a string resource by name at run time: 0 gives app_name, 1 copy_msg, 2 recover_msg,
     * and any other type returns an empty string. getIdentifier yields 0 for a missing name, and
     * getString then throws Resources.NotFoundException.
     */
    public static String getProjectString(int type) {
        String ret = "";
        switch(type) {
            case 0:
                ret = sContext.getResources().getString(sContext.getResources().getIdentifier("app_name", "string", sContext.getPackageName()));
                break;
            case 1:
                ret = sContext.getResources().getString(sContext.getResources().getIdentifier("copy_msg", "string", sContext.getPackageName()));
                break;
            case 2:
                ret = sContext.getResources().getString(sContext.getResources().getIdentifier("recover_msg", "string", sContext.getPackageName()));
                break;
        }
        return ret;
    }

    /**
     * Always true; nothing here checks SDK state.
     */
    public static boolean checkSDKInited() {
        return true;
    }

    /**
     * Stops at the first missing entry of requiredAssets under sResourcePath; for example, if
     * Script/Script.pkg is absent the loop returns true there. The extra image names in
     * requiredAssetsWithImages are not checked.
     */
    public static boolean checkNeedCopyAssets() {
        for (int i = 0; i < AssetPaths.requiredAssets.length; i++) {
            String filepath = Cocos2dxHelper.sResourcePath + AssetPaths.requiredAssets[i];
            File f = new File(filepath);
            if (!f.exists()) {
                return true;
            }
        }

        return false;
    }

    public static long copyAssetsToDir(String filepath) {
        return Cocos2dxHelper.copyAssetsToDirInternal(filepath);
    }

    private void startNotificationService() {
        Intent it = new Intent(sContext, MyNotificationService.class);
        // Only this start request carries FLAG_ACTIVITY_NEW_TASK; the other service intents here
        // carry just their extras.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra(SERVICE_START_TYPE, SERVICE_START_FROM_GAME);
        sContext.startService(it);
    }

    private void sendDestroyBroadcast() {
        Intent intent = new Intent("com.gzzhongw.action.destroy");
        // setPackage limits delivery of the destroy broadcast to receivers inside this app's own
        // package.
        intent.setPackage(sContext.getPackageName());
        sContext.sendBroadcast(intent);
    }

    private void notifyBackground()
    {
        Intent it = new Intent(sContext, MyNotificationService.class);
        it.putExtra(SERVICE_START_TYPE, SERVICE_ACTIVITY_BACKGROUND);
        sContext.startService(it);
    }

    private void notifyForeground()
    {
        Intent it = new Intent(sContext, MyNotificationService.class);
        it.putExtra(SERVICE_START_TYPE, SERVICE_ACTIVITY_FOREGROUND);
        sContext.startService(it);
    }

    // add local notification
    public static void addLocalNotification(final int triggerTime, final int repeat, final String title, final String subtitle,
                                            final boolean playSound, final String largeIconName, final int tag) {
        NotificationData data = new NotificationData();
        data.tag = tag;
        data.title = title;
        data.subtitle = subtitle;
        // fireTime is absolute in seconds since the epoch, and triggerTime is an offset in
        // seconds; calling with triggerTime 60 when the clock reads 1,000,000 s gives 1,000,060.
        data.fireTime = System.currentTimeMillis() / 1000 + triggerTime;
        data.repeat = repeat;
        data.playSound = playSound;
        data.largeIconName = largeIconName;

        Intent it = new Intent(sContext, MyNotificationService.class);
        // putExtra accepts the NotificationData object only as a Parcelable or Serializable, and
        // it travels under the MAIN_ACTIVITY_NAME key.
        it.putExtra(MAIN_ACTIVITY_NAME, data);
        it.putExtra(SERVICE_START_TYPE, SERVICE_ADD_MSG_FROM_GAME);
        sContext.startService(it);

    }

    // remove local notification
    public static void removeLocalNotification(final int tag) {
        Intent it = new Intent(sContext, MyNotificationService.class);
        it.putExtra(SERVICE_START_TYPE, SERVICE_REMOVE_NOTIF_MSG);
        // Carries the same int tag that addLocalNotification stored in NotificationData.tag.
        it.putExtra(SERVICE_REMOVE_TAG, tag);
        sContext.startService(it);
    }

    // remove all local notification
    public static void removeAllLocalNotifications() {
        Intent it = new Intent(sContext, MyNotificationService.class);
        it.putExtra(SERVICE_START_TYPE, SERVICE_REMOVE_ALL_NOTIFS_MSG);
        sContext.startService(it);
    }

    // 小游戏下载接口
    public static boolean startMiniDownload(final int id, final String url,
                                            final String md5, final String dlUrl, final int type) {
        // Returns false without starting anything when DownloadChecker rejects this type or the
        // service is not bound yet. A true result only means the start was posted; startDownload's
        // own result lands later in downloadActive, on the UI thread.
        boolean flag = DownloadChecker.check(sContext, type);
        if (flag && downloadService != null) {
            sContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadActive = downloadService.startDownload(id, url, md5, dlUrl);
                }
            });
        } else {
            flag = false;
        }

        return flag;
    }

    // 用户中止下载，比如取消下载
    public static boolean stopMiniDownload() {
        // The flag is cleared at once, before the posted stop runs, so addAImageDownload goes back
        // to posting through the UI thread straight away. Returns true even when no service is
        // bound.
        downloadActive = false;
        if (downloadService != null) {
            sContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadService.stopDownload();
                }
            });
        }
        return true;
    }

    /**
     * With no mini download active the call is posted to the UI thread; while one is active the
     * service is called directly on the caller's thread. Nothing happens if the service is not
     * bound.
     */
    public static void addAImageDownload(final long id, final String url, final boolean downNow) {
        if (downloadService != null) {
            if (!downloadActive) {
                sContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadService.addImageDownload(id, url, downNow);
                    }
                });
            } else {
                downloadService.addImageDownload(id, url, downNow);
            }
        }
    }
}
