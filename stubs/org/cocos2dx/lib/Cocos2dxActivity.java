// Stand-in for the Cocos2d-x engine's activity: only the members the game's code uses.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    public static Cocos2dxActivity sContext;
    protected boolean mRepeatCreate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) {
            mRepeatCreate = true;
            finish();
            return;
        }
        // The library name is fixed here, whereas Cocos2d-x reads it from the manifest's
        // android.app.lib_name metadata.
        System.loadLibrary("game");
        sContext = this;
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void resetScreenOriatation(int orientation) {
        setRequestedOrientation(orientation);
    }
}
