/*
 * Tests recording and playback through SpeechEngineJava's static entry points, using Robolectric's
 * audio shadows. record makes the audio shadow return a fixed number of bytes without writing any
 * samples, then starts and ends a recording. A create listener keeps the latest MediaPlayer shadow
 * so the tests can check its volume and state. Saved sizes check the AMR and WAV layouts.
 */
package org.cocos2dx.extensions.speech;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.game.GameHost;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

public class SpeechEngineJavaTest extends GameHost {
    private ShadowMediaPlayer player;
    private String amr;

    @Before
    public void launchTheGame() {
        launch();
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = shadow);
        amr = Cocos2dxHelper.sResourcePath + "a.amr";
    }

    /** Records frames of 20 ms into amr. */
    private int record(int frames, int cancel) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // 20 ms at 8000 Hz with 2 bytes per mono sample is 160 samples, or 320 bytes.
            private int left = frames * 320;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Returns 0 once all bytes are used, which ends RecordEngine's reader loop.
                int n = Math.min(size, left);
                left -= n;
                return n;
            }
        });
        assertEquals(0, SpeechEngineJava.static_startRecord(amr));
        // A second start while recording is refused.
        assertEquals(-1, SpeechEngineJava.static_startRecord(amr));
        return SpeechEngineJava.static_endRecord(cancel);
    }

    @Test
    public void recordingIsSavedAsAmrUnlessCancelled() throws Exception {
        // A non-zero cancel still returns 0 but saves no file.
        assertEquals(0, record(10, 1));
        assertFalse(new File(amr).exists());
        assertEquals(0, record(10, 0));
        byte[] saved = Files.readAllBytes(new File(amr).toPath());
        assertEquals("#!AMR\n", new String(saved, 0, 6));
        // The 6-byte header plus one 32-byte frame for each 20 ms frame, so 10 frames give 326
        // bytes.
        assertEquals(6 + 10 * 32, saved.length);
        // With no recording open, ending returns -1.
        assertEquals(-1, SpeechEngineJava.static_endRecord(0));
    }

    @Test
    public void amrIsConvertedOnceAndPlayedToItsEndAtItsVolume() {
        assertEquals(-1, SpeechEngineJava.static_startPlay(amr + ".wav"));
        // A 500 ms duration, so idling the looper for 1 s completes playback.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(500, 0));
        SpeechEngineJava.static_setPlayVolume(0.25f);
        File wav = new File(amr + ".wav");
        record(10, 0);
        assertEquals(0, SpeechEngineJava.static_startPlay(amr));
        // A 44-byte WAV header plus the 3200 raw PCM bytes of 10 frames.
        assertEquals(44 + 10 * 320, wav.length());
        assertEquals(0.25f, player.getLeftVolume(), 0);
        SpeechEngineJava.static_setPlayVolume(0.5f);
        // Changing the volume also applies to the player that is already playing.
        assertEquals(0.5f, player.getLeftVolume(), 0);
        assertEquals(State.STARTED, player.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Completion releases the player, so its shadow reaches END.
        assertEquals(State.END, player.getState());
        record(20, 0);
        assertEquals(0, SpeechEngineJava.static_startPlay(amr));
        // After re-recording 20 frames, the WAV keeps its 10-frame size, so an existing WAV is
        // reused, not converted again.
        assertEquals(44 + 10 * 320, wav.length());
        SpeechEngineJava.static_endPlay();
        // endPlay stops and releases the current player.
        assertEquals(State.END, player.getState());
    }
}
