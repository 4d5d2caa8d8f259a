/*
 * Keeps the application context in a static field for the speech classes; getContext gives null
 * until initialize runs.
 */
package org.cocos2dx.extensions.speech;

import android.content.Context;

public class SpeechInitializer {
    private static Context context;

    public static void initialize(Context c) {
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
