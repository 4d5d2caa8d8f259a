/*
 * Application entry point that keeps itself in a static field and starts the SDK bridge after the
 * superclass setup.
 */
package com.game;

import com.cgamex.usdk.api.CGamexApplication;
import com.dacheng.sdk.GameSdkBridge;

public class MyApplication extends CGamexApplication {
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        GameSdkBridge.getInstance().initSdk();
    }
}
