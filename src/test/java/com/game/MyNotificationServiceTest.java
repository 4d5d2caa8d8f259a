/*
 * Tests notification timing by driving MyNotificationService directly. The game's service intents
 * queue in Robolectric, and deliver passes each one to onStartCommand. Advancing the main looper's
 * clock fires the Handler's messages. Results are read as sorted strings of title plus channel.
 */
package com.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

public class MyNotificationServiceTest extends GameHost {
    private ActivityController<GameActivity> game;
    private ServiceController<MyNotificationService> service;
    private NotificationManager manager;

    @Before
    public void launchInTheBackground() {
        // Pausing puts the game in the background, and the first deliver passes on the intents
        // from launch and pause.
        game = launch().pause();
        service = Robolectric.buildService(MyNotificationService.class).create();
        manager = app().getSystemService(NotificationManager.class);
        deliver();
    }

    private void deliver() {
        for (Intent it; (it = shadowOf(app()).getNextStartedService()) != null; ) {
            service.withIntent(it).startCommand(0, 0);
        }
    }

    private String shownAfter(int seconds) {
        // Advancing the paused main looper runs every Handler message that falls due within the
        // time given.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // Title "once" on channel "sound" reads "oncesound".
        return shadowOf(manager).getAllNotifications().stream().map(n -> n.extras.getString("android.title") + n.getChannelId())
                .sorted().toList().toString();
    }

    @Test
    public void dueInTheBackgroundIsShownOnceOrEveryRepeat() {
        GameActivity.addLocalNotification(60, 0, "once", "", true, "", 1);
        GameActivity.addLocalNotification(60, 30, "again", "", false, "", 2);
        deliver();
        // Both fall due at about 60 s, so nothing is shown at 58 s and both are shown by 61 s.
        assertEquals("[]", shownAfter(58));
        assertEquals("[againsilent, oncesound]", shownAfter(3));
        // Clearing the posted ones shows that only the repeating notification fires again 30 s
        // later.
        manager.cancelAll();
        assertEquals("[againsilent]", shownAfter(30));
    }

    @Test
    public void removedOnesAreNotShown() {
        GameActivity.addLocalNotification(9, 0, "replaced", "", false, "", 2);
        // The same tag 2 replaces the schedule for "replaced".
        GameActivity.addLocalNotification(5, 0, "kept", "", false, "", 2);
        GameActivity.addLocalNotification(5, 0, "removed", "", false, "", 3);
        // Intents are delivered in order, so tag 3 is added and then removed before it is due.
        GameActivity.removeLocalNotification(3);
        deliver();
        assertEquals("[keptsilent]", shownAfter(10));
        GameActivity.addLocalNotification(5, 0, "removed", "", false, "", 4);
        GameActivity.removeAllLocalNotifications();
        deliver();
        assertEquals("[]", shownAfter(10));
    }

    @Test
    public void dueInTheForegroundIsShownOnlyOnceTheGameIsGone() {
        // Resuming queues the foreground intent, which the next deliver applies.
        game.resume();
        GameActivity.addLocalNotification(1, 0, "shown", "", false, "", 1);
        GameActivity.addLocalNotification(5, 0, "gone", "", false, "", 2);
        deliver();
        // "shown" falls due while the game is shown, so it is not posted, and without a repeat it
        // is gone for good.
        assertEquals("[]", shownAfter(2));
        game.pause().stop().destroy();
        // Destroying the game clears gameShown, so "gone", due at 5 s, is posted.
        assertEquals("[gonesilent]", shownAfter(6));
    }
}
