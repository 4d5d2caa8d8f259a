/*
 * Plays one audio file at a time with MediaPlayer. play releases any previous player, then
 * prepares and starts a new one synchronously. The completion listener releases the player and
 * reports the end to SpeechEngineJava. The volume is kept so it also applies to later players.
 */
package org.cocos2dx.extensions.speech;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class PlayerEngine {
    private final Context context;
    private MediaPlayer player;
    private float volume = 1.0f;

    public PlayerEngine(Context context) {
        this.context = context;
    }

    /** Plays the file from its start; returns 0, or -1 when it cannot be played. */
    public int play(String path) {
        stop();
        MediaPlayer p = new MediaPlayer();
        try {
            p.setDataSource(context, Uri.fromFile(new File(path)));
            p.setVolume(volume, volume);
            // The player is released before onPlayEnd is called, so a stop after the end does
            // nothing.
            p.setOnCompletionListener(done -> {
                stop();
                SpeechEngineJava.getInstance().onPlayEnd();
            });
            p.prepare();
            p.start();
        } catch (Exception e) {
            Log.w(SpeechEngineJava.TAG, "cannot play " + path, e);
            p.release();
            return -1;
        }
        // Stored only after start succeeds, so a failed play leaves no player.
        player = p;
        return 0;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
