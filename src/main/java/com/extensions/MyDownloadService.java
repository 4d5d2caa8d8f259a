/*
 * Runs one MD5-checked file download at a time and fetches queued images into an images folder
 * under the game's resource path. startDownload submits a task that streams the URL to the target
 * file while hashing it, deletes the file when the hash differs from the expected one, and then
 * fetches every waiting image. addImageDownload queues an image by id, and it is fetched when a
 * download ends or when a call asks for one at once. stopDownload interrupts the running task, and
 * onDestroy interrupts all pool threads.
 */
package com.extensions;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MyDownloadService extends Service {
    /**
     * Lets a client bound in the same process reach this service instance directly.
     */
    public class DownloadBinder extends Binder {
        public MyDownloadService getService() {
            return MyDownloadService.this;
        }
    }

    private final IBinder binder = new DownloadBinder();
    /**
     * A cached pool, so an image fetch asked for at once can run on its own thread while a
     * download is still running.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** Images waiting for the download to end or for one asked for at once. */
    private final Map<Long, String> waitingImages = new ConcurrentHashMap<>();
    /**
     * The last submitted download task, read and replaced only under this object's lock.
     */
    private Future<?> download;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** False while another download runs. */
    public synchronized boolean startDownload(int id, String url, String md5, String dlUrl) {
        // A finished, failed or cancelled task counts as done, so a new download can start after
        // any of them.
        if (download != null && !download.isDone()) {
            return false;
        }
        File file = new File(dlUrl);
        download = executor.submit(() -> {
            // fetch gives lowercase hex or null; the check ignores case, so an uppercase expected
            // hash still matches, and null, from a failure or a stop, never matches, so the
            // partial file is removed.
            if (!md5.equalsIgnoreCase(fetch(url, file))) {
                file.delete();
            }
            // Runs whatever the download's outcome, which is how images queued with downNow false
            // get fetched.
            fetchWaitingImages();
        });
        return true;
    }

    public synchronized void stopDownload() {
        if (download != null) {
            // Interrupts the worker; fetch sees this at its next chunk and returns null, so the
            // task deletes the file.
            download.cancel(true);
        }
    }

    public void addImageDownload(long id, String url, boolean downNow) {
        // Queuing an id that is still waiting replaces its URL.
        waitingImages.put(id, url);
        if (downNow) {
            // Fetches every queued image, not only this one.
            executor.execute(this::fetchWaitingImages);
        }
    }

    private void fetchWaitingImages() {
        File folder = new File(Cocos2dxHelper.sResourcePath, "images");
        folder.mkdirs();
        // The concurrent map allows removal while iterating. remove gives null when another thread
        // already took that id, and the null check skips it, so each queued image is fetched once.
        for (Long id : waitingImages.keySet()) {
            String url = waitingImages.remove(id);
            File file = new File(folder, id.toString());
            // Images have no hash to check, so only a failed fetch deletes the file.
            if (url != null && fetch(url, file) == null) {
                file.delete();
            }
        }
    }

    /** The hex MD5 of what was fetched, or null when it failed or was stopped. */
    private static String fetch(String url, File file) {
        // The digest updates as bytes are read, so the hash covers exactly what was written.
        try (DigestInputStream in = new DigestInputStream(new URL(url).openStream(), MessageDigest.getInstance("MD5"));
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                // Thread.interrupted also clears the flag, so the task's later steps are not
                // interrupted.
                if (Thread.interrupted()) {
                    return null;
                }
                out.write(buffer, 0, n);
            }
            // Signum 1 reads the 16 digest bytes as unsigned, and %032x pads the result to 32 hex
            // digits, so a digest that starts with 0x0a keeps its leading zero.
            return String.format("%032x", new BigInteger(1, in.getMessageDigest().digest()));
        } catch (Exception e) {
            Log.w("MyDownloadService", "cannot fetch " + url, e);
            return null;
        }
    }

    @Override
    public void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }
}
