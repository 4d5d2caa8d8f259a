// Stand-in for the channel's sign-in and billing SDK: it only logs.
package com.cgamex.usdk.api;

import android.app.Application;
import android.util.Log;

public class CGamexApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("CGamexSDK", "application onCreate");
    }
}
