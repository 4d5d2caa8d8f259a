// Stand-in for the publisher's sign-in and billing SDK: it only logs.
package com.dacheng.sdk;

import android.util.Log;

public class GameSdkBridge {
    private static final GameSdkBridge INSTANCE = new GameSdkBridge();

    public static GameSdkBridge getInstance() {
        return INSTANCE;
    }

    public void initSdk() {
        Log.d("GameSdkBridge", "initSdk");
    }
}
