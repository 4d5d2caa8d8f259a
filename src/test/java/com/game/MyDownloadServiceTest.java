/*
 * Tests the mini download and the image queue through GameActivity's static calls, against the
 * real MyDownloadService that launch binds. Data is written to files under the resource path and
 * served through file URLs, so fetch reads it with URL.openStream and needs no network server.
 */
package com.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;

public class MyDownloadServiceTest extends GameHost {
    private static final byte[] DATA = "mini game".getBytes();
    private String url;
    private String target;

    @Before
    public void launchTheGame() throws Exception {
        launch();
        url = serve(DATA);
        target = Cocos2dxHelper.sResourcePath + "mini.zip";
    }

    private static String serve(byte[] data) throws Exception {
        // The file is named by the data's length, 9 for "mini game", so data of different sizes
        // get separate files.
        return Files.write(new File(Cocos2dxHelper.sResourcePath + data.length).toPath(), data).toUri().toString();
    }

    private static String md5(byte[] data) throws Exception {
        // Same lowercase 32-digit hex format as the service's fetch.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private static boolean saved(long image) {
        return new File(Cocos2dxHelper.sResourcePath + "images/" + image).length() == DATA.length;
    }

    @Test
    public void downloadWithItsMd5LandsBeforeTheWaitingImage() throws Exception {
        GameActivity.addAImageDownload(1, url, false);
        // The uppercase hash checks that case is ignored. Image 1 was queued with downNow false,
        // so it is saved only by the task that runs after the download.
        assertTrue(GameActivity.startMiniDownload(1, url, md5(DATA).toUpperCase(), target, 0));
        await(() -> saved(1));
        assertArrayEquals(DATA, Files.readAllBytes(new File(target).toPath()));
    }

    @Test
    public void downloadWithAnotherMd5IsDeleted() throws Exception {
        GameActivity.addAImageDownload(1, url, false);
        // The hash of empty data never matches these bytes, so the downloaded file is deleted.
        assertTrue(GameActivity.startMiniDownload(1, url, md5(new byte[0]), target, 0));
        // The image is saved after the hash check, so once it exists the deletion has happened.
        await(() -> saved(1));
        assertFalse(new File(target).exists());
    }

    @Test
    public void stoppedDownloadLeavesNoFile() throws Exception {
        // 64 MiB, so the copy is still running when the stop arrives.
        byte[] big = new byte[64 << 20];
        assertTrue(GameActivity.startMiniDownload(1, serve(big), md5(big), target, 0));
        GameActivity.stopMiniDownload();
        // A fixed wait for the task to see the interrupt and delete the partial file.
        Thread.sleep(500);
        assertFalse(new File(target).exists());
    }

    @Test
    public void imageWaitsForOneAskedForAtOnce() throws Exception {
        GameActivity.addAImageDownload(1, url, false);
        // No download is running, so nothing fetches the queued image.
        Thread.sleep(200);
        assertFalse(saved(1));
        // Asking for image 2 at once also fetches the waiting image 1.
        GameActivity.addAImageDownload(2, url, true);
        await(() -> saved(1) && saved(2));
    }

    @Test
    public void downloadNeedsAConnectionAndWifiForOtherTypes() throws Exception {
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        // Robolectric's default active network is mobile, not Wi-Fi.
        assertEquals(ConnectivityManager.TYPE_MOBILE, connectivity.getActiveNetworkInfo().getType());
        // Type 1 needs Wi-Fi, so the mobile network is refused.
        assertFalse(GameActivity.startMiniDownload(1, url, md5(DATA), target, 1));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no network, even type 0 is refused.
        assertFalse(GameActivity.startMiniDownload(1, url, md5(DATA), target, 0));
    }
}
