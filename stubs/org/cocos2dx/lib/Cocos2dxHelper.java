// Stand-in for the Cocos2d-x engine's helper: the work path, the engine's preferences and the asset copy.
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public class Cocos2dxHelper {
    public static String sResourcePath;

    public static void retrieveAppWorkPath() {
        sResourcePath = Cocos2dxActivity.sContext.getFilesDir().getAbsolutePath() + "/";
    }

    private static SharedPreferences prefs() {
        return Cocos2dxActivity.sContext.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    }

    public static String getStringForKey(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static long copyAssetsToDirInternal(String dir) {
        try {
            return copy(Cocos2dxActivity.sContext.getAssets(), "", new File(dir));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static long copy(AssetManager assets, String path, File target) throws IOException {
        String[] children = assets.list(path);
        if (children.length == 0) {
            target.getParentFile().mkdirs();
            try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
                return in.transferTo(out);
            }
        }
        long copied = 0;
        for (String child : children) {
            copied += copy(assets, path.isEmpty() ? child : path + "/" + child, new File(target, child));
        }
        return copied;
    }
}
