/*
 * Robolectric tests of GameActivity. A launch initializes the SDK, sets the orientation, stores a
 * flag, starts the notification service and binds the download service. A second instance that is
 * not the task root finishes without touching the SDK. Lifecycle callbacks and static bridge calls
 * reach SdkFacade, and resource strings and asset copying are also checked. SDK calls are read
 * from SdkFacade's log, whose entries look like "name [args]", so the expected strings must follow
 * that format and argument order.
 */
package com.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GameActivityTest extends GameHost {
    @Test
    public void launchStartsTheGameAndItsServices() {
        // Checked before launch, so the SDK is initialized by application set-up, not by the
        // activity.
        assertEquals(List.of("initSdk"), logs("GameSdkBridge"));
        GameActivity game = launch().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
        assertEquals("true", Cocos2dxHelper.getStringForKey("short_cut_fsqy", ""));
        assertEquals(MyNotificationService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // The single bound connection is the one to the download service that GameHost registered.
        assertEquals(1, shadowOf(app()).getBoundServiceConnections().size());
        assertTrue(logs("CGamexSDK").contains("onCreate " + game));
    }

    @Test
    public void repeatLaunchFinishesWithoutTheSdkOrServices() {
        launch();
        shadowOf(app()).clearStartedServices();
        ActivityController<GameActivity> again = Robolectric.buildActivity(GameActivity.class);
        // Not being the task root makes this a second instance stacked on the running game.
        shadowOf(again.get()).setIsTaskRoot(false);
        // "[]" means no SdkFacade call at all during set-up, the back press or teardown.
        assertEquals("[]", sdkCalls(() -> {
            again.setup().get().onBackPressed();
            again.pause().stop().destroy();
        }));
        assertEquals(List.of(), logs("CGamexSDK"));
        assertTrue(again.get().isFinishing());
        assertEquals(List.of(), shadowOf(app()).getAllStartedServices());
    }

    @Test
    public void lifecycleReachesTheSdk() {
        ActivityController<GameActivity> game = launch();
        String calls = sdkCalls(() -> {
            game.pause().stop().restart().start().resume().newIntent(new Intent()).windowFocusChanged(true)
                    .saveInstanceState(new Bundle());
            game.get().onRestoreInstanceState(new Bundle());
            game.get().onConfigurationChanged(new Configuration());
            game.get().onActivityResult(1, 2, null);
            game.get().onBackPressed();
            game.pause().stop().destroy();
        });
        // Each name gets "on" in front and a space after it to match a log entry, for example
        // "onActivityPause [".
        for (String call : ("ActivityPause ActivityStop ActivityRestart ActivityStart ActivityResume ActivityNewIntent "
                + "WindowFocusChanged SaveInstanceState RestoreInstanceState ConfigChanged ActivityResult ActivityDestroy")
                .split(" ")) {
            assertTrue(call, calls.contains("on" + call + " "));
        }
        assertTrue(logs("CGamexSDK").contains("onBackPressed " + game.get()));
        // Destroying the game releases its download-service connection.
        assertEquals(1, shadowOf(app()).getUnboundServiceConnections().size());
        // With the connection released, the download call is expected to return false.
        assertFalse(GameActivity.startMiniDownload(1, "u", "m", "d", 0));
    }

    @Test
    public void bridgeCallsReachTheSdk() {
        // Only calls made inside the runnable are captured, in order. The empty argument to
        // switchAccount is not passed on.
        assertEquals("[login [p], getLoginResult [], getSessionState [], logout [], onSwitchAccount []]", sdkCalls(() -> {
            GameActivity.initSDK("p");
            GameActivity.loginResultSDK();
            GameActivity.isInvalidSDK();
            GameActivity.logoutSDK();
            GameActivity.switchAccount("");
        }));
        assertEquals("[pay unpaid [o], setSessionData [s]]", sdkCalls(() -> {
            GameActivity.paySDK("o");
            GameActivity.chargeStatus("s");
        }));
        // Three different bridge methods reach submitRoleData, each passing its argument
        // unchanged.
        assertEquals("[submitRoleData [a], submitRoleData [b], submitRoleData [c], onRoleCreate [d], setAccountId [e], "
                + "setExtraData [f]]", sdkCalls(() -> {
                    GameActivity.postInfoSDK("a");
                    GameActivity.levelUpTo("b");
                    GameActivity.createRole("c");
                    GameActivity.channelCenter("d");
                    GameActivity.createAccountSDK("e");
                    GameActivity.initDataEye("f");
                }));
        // The string arguments are not passed on; each call maps to one SDK getter.
        assertEquals("[getUserId [], getToken [], getChannelId [], getPlatformName []]", sdkCalls(() -> {
            GameActivity.getGameChannelId("");
            GameActivity.getChannelParameter1("");
            GameActivity.getChannelParameter2("");
            GameActivity.getCustomValue("");
        }));
        assertEquals("[exit [], finishGame []]", sdkCalls(() -> {
            GameActivity.exitSDK();
            GameActivity.exitGame("");
        }));
    }

    @Test
    public void projectStringsComeFromTheResources() {
        launch();
        assertEquals("Game", GameActivity.getProjectString(0));
        assertEquals("Copying game resources…", GameActivity.getProjectString(1));
        assertEquals("Repairing game resources…", GameActivity.getProjectString(2));
        // An index with no string gives an empty string.
        assertEquals("", GameActivity.getProjectString(3));
    }

    @Test
    public void assetsAreCopiedUntilNoneIsMissing() {
        launch();
        // Checking before and after the copy shows that a successful copy clears the need.
        assertTrue(GameActivity.checkNeedCopyAssets());
        assertTrue(GameActivity.copyAssetsToDir(Cocos2dxHelper.sResourcePath) > 0);
        assertFalse(GameActivity.checkNeedCopyAssets());
    }
}
