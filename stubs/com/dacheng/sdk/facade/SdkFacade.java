// Stand-in for the publisher's sign-in and billing SDK: it logs each call; nobody is signed in, nothing is paid.
package com.dacheng.sdk.facade;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import java.util.Arrays;

public class SdkFacade {
    private static final SdkFacade GAME_SDK = new SdkFacade();

    static String log(String call, Object... args) {
        Log.d("SdkFacade", call + " " + Arrays.toString(args));
        return "";
    }

    public static void init(Activity activity) { log("init", activity); }
    public static void login(String param) { log("login", param); }
    public static void logout() { log("logout"); }
    public static void exit() { log("exit"); }
    public static void finishGame() { log("finishGame"); }
    public static String getLoginResult() { return log("getLoginResult"); }
    public static int getSessionState() { log("getSessionState"); return 0; }
    public static boolean pay(String param) { log("pay unpaid", param); return false; }
    public static void setSessionData(String param) { log("setSessionData", param); }
    public static String submitRoleData(String param) { return log("submitRoleData", param); }
    public static void setAccountId(String param) { log("setAccountId", param); }
    public static void onRoleCreate(String param) { log("onRoleCreate", param); }
    public static String setExtraData(String param) { return log("setExtraData", param); }
    public static String getUserId() { return log("getUserId"); }
    public static String getToken() { return log("getToken"); }
    public static String getChannelId() { return log("getChannelId"); }
    public static String getPlatformName() { return log("getPlatformName"); }
    public static SdkFacade getGameSdk() { return GAME_SDK; }

    public void onActivityStart() { log("onActivityStart"); }
    public void onActivityStop() { log("onActivityStop"); }
    public void onActivityRestart() { log("onActivityRestart"); }
    public void onActivityResume() { log("onActivityResume"); }
    public void onActivityPause() { log("onActivityPause"); }
    public void onActivityDestroy() { log("onActivityDestroy"); }
    public void onActivityNewIntent(Intent intent) { log("onActivityNewIntent", intent); }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { log("onActivityResult", requestCode, resultCode, data); }
    public void onConfigChanged(Configuration config) { log("onConfigChanged", config); }
    public void onSaveInstanceState(Bundle state) { log("onSaveInstanceState", state); }
    public void onRestoreInstanceState(Bundle state) { log("onRestoreInstanceState", state); }
    public void onWindowFocusChanged(boolean hasFocus) { log("onWindowFocusChanged", hasFocus); }
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) { log("onWindowAttributesChanged", params); }
    public void onSwitchAccount() { log("onSwitchAccount"); }
}
