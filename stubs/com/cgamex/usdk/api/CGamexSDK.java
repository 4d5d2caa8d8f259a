// Stand-in for the channel's sign-in and billing SDK: it only logs.
package com.cgamex.usdk.api;

import android.app.Activity;
import android.util.Log;

public class CGamexSDK {
    public static void onCreate(Activity activity) {
        Log.d("CGamexSDK", "onCreate " + activity);
    }

    public static void onBackPressed(Activity activity) {
        Log.d("CGamexSDK", "onBackPressed " + activity);
    }
}
