/*
 * Lazily created singleton that records and plays voice clips for native code, through static
 * wrappers that forward to one shared instance. Recording goes to RecordEngine. Playback goes to
 * PlayerEngine, which is built with the context from SpeechInitializer, so the first getInstance
 * call should come after SpeechInitializer.initialize. A non-wav file is converted by a native
 * method into a sibling .wav file once, and that copy is played from then on.
 */
package org.cocos2dx.extensions.speech;

import android.util.Log;

import java.io.File;

public class SpeechEngineJava {
    static String TAG = "SpeechEngineJava";
    static SpeechEngineJava instance = null;

    /**
     * synchronized so that first calls arriving together from different threads still create a
     * single engine pair.
     */
    public static synchronized SpeechEngineJava getInstance() {
        if (instance == null) {
            instance = new SpeechEngineJava();
        }
        return instance;
    }

    private PlayerEngine engine;
    private RecordEngine recorder;
    /**
     * Starts at -1; setRecordTimeLimit only stores the value and getRecordTimeLimit reads it back.
     */
    private int recordTimeLimit = -1;
    /**
     * Keeps the last volume given to PlayerEngine so it can be read back; starts at full volume,
     * 1.0.
     */
    private float playVolume = 1.0f;

    private SpeechEngineJava() {
        engine = new PlayerEngine(SpeechInitializer.getContext());
        recorder = new RecordEngine();
    }

    /**
     * Always reports 0 without asking for any permission.
     */
    public int requestRecordPermission() {
        return 0;
    }

    public int getRecordTimeLimit() {
        return this.recordTimeLimit;
    }

    public void setRecordTimeLimit(int value) {
        this.recordTimeLimit = value;
    }

    public void setPlayVolume(float volume) {
        playVolume = volume;
        engine.setVolume(volume);
    }

    public float getPlayVolume() {
        return playVolume;
    }

    public int startRecord(String encFilePath) {
        Log.d(TAG, "startRecord " + encFilePath);
        return recorder.start(encFilePath);
    }

    /**
     * Pausing and restarting a recording are not supported; both return -1.
     */
    public int pauseRecord() {
        return -1;
    }

    public int restartRecord() {
        return -1;
    }

    public int endRecord(int cancel) {
        recorder.setTimeLimit(cancel);

        return recorder.stop();
    }

    public int startPlay(String filePath) {
        int ret;
        // A path ending in .wav is played as is. Otherwise, for example a/b/clip plays
        // a/b/clip.wav, which the native converter writes only if it does not exist yet, so later
        // plays reuse it.
        if (filePath.endsWith(".wav")) {
            ret = engine.play(filePath);
        } else {
            String pcm_path = filePath +".wav";
            File file = new File(pcm_path);
            if (!file.exists()) {
                changeEncAmrToPcmAndSave(filePath, pcm_path);
            }
            ret = engine.play(pcm_path);
        }
        return ret;
    }

    /**
     * Pausing and restarting playback are not supported; both return -1.
     */
    public int pausePlay() {
        return -1;
    }

    public int restartPlay() {
        return -1;
    }

    public int endPlay() {
        // Returns 0 whatever state the player was in.
        engine.stop();
        return 0;
    }

    // jni native functions
    public native void onRecordData(byte[] data, int length, byte[] read);
    public native void onRecordSave(String file);
    public native void onPlayEnd();
    public native void changeEncAmrToPcmAndSave(String amr_path, String wav_path);
    public native void changePcmDataToEncAmrAndSave(byte[] data, int length, String amr_path);

    // static function for api to native
    public static int static_requestRecordPermission() {
        Log.d(TAG, "requestRecordPermission");
        return getInstance().requestRecordPermission();
    }

    public static void static_setPlayVolume(float volume) {
        Log.d(TAG, "setPlayVolume");
        getInstance().setPlayVolume(volume);
    }

    public static float static_getPlayVolume() {
        Log.d(TAG, "getPlayVolume");
        return getInstance().getPlayVolume();
    }

    public static int static_getRecordTimeLimit() {
        Log.d(TAG, "getRecordTimeLimit");
        return getInstance().getRecordTimeLimit();
    }

    public static void static_setRecordTimeLimit(int time) {
        Log.d(TAG, "setRecordTimeLimit");
        getInstance().setRecordTimeLimit(time);
    }

    public static int static_startRecord(String filepath) {
        Log.d(TAG, "startRecord " + filepath);
        return getInstance().startRecord(filepath);
    }

    public static int static_pauseRecord() {
        return getInstance().pauseRecord();
    }

    public static int static_restartRecord() {
        return getInstance().restartRecord();
    }

    public static int static_endRecord(int cancel) {
        Log.d(TAG, "endRecord");
        return getInstance().endRecord(cancel);
    }

    public static int static_startPlay(String filepath) {
        Log.d(TAG, "startPlay " + filepath);
        return getInstance().startPlay(filepath);
    }

    public static int static_pausePlay() {
        return getInstance().pausePlay();
    }

    public static int static_restartPlay() {
        return getInstance().restartPlay();
    }

    public static int static_endPlay() {
        Log.d(TAG, "endPlay");
        return getInstance().endPlay();
    }
}
