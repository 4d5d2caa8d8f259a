/*
 * Base class for the Robolectric tests. It gives access to the application and launches
 * GameActivity after registering the download service's real binder for bindService. It also reads
 * logged messages by tag, captures the SdkFacade calls made in a runnable, and polls a condition
 * for background work.
 */
package com.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.extensions.MyDownloadService;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The host: it hands bindService the real service's binder, as Android does. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {
    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static ActivityController<GameActivity> launch() {
        // The binder comes from a freshly created service, so the activity's bindService receives
        // a DownloadBinder.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MyDownloadService.class),
                Robolectric.buildService(MyDownloadService.class).create().get().onBind(null));
        return Robolectric.buildActivity(GameActivity.class).setup();
    }

    protected static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    protected static String sdkCalls(Runnable calls) {
        // Clearing first means only the runnable's calls are returned, as a list string such as
        // "[login [p]]".
        ShadowLog.clear();
        calls.run();
        return logs("SdkFacade").toString();
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times every 10 ms, about 5 s in all, then asserts once more so a timeout
        // fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
