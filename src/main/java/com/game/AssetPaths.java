/*
 * Holds the relative paths of the assets the game needs under its resource directory;
 * GameActivity.checkNeedCopyAssets tests only requiredAssets, while the second list adds three
 * image files.
 */
package com.game;

public class AssetPaths {
    public static final String requiredAssets[] = {
        "Config",
        "users/server.json",
        "Script/Script.pkg",
        "Assets/Assets.pkg",
        "misc",
    };

    public static final String requiredAssetsWithImages[] = {
        "Config",
        "users/server.json",
        "Script/Script.pkg",
        "Assets/Assets.pkg",
        "misc",
        "Default.png",
        "Default.jpg",
        "xzbtlogo.png",
    };
}
