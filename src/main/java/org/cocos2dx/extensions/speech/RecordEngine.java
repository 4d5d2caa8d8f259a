/*
 * Records 16-bit mono PCM at 8000 Hz from the microphone on a reader thread. Each chunk goes to
 * SpeechEngineJava.onRecordData and is also kept in memory. start refuses while a recording is
 * open. stop ends capture, waits for the reader and releases the recorder. When timeLimit is 0, it
 * then hands the whole PCM to SpeechEngineJava for AMR encoding and saving to the path, and
 * reports the save.
 */
package org.cocos2dx.extensions.speech;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;

public class RecordEngine {
    private static final int SAMPLE_RATE = 8000;

    private AudioRecord record;
    private Thread reader;
    private ByteArrayOutputStream pcm;
    private String path;
    /** SpeechEngineJava.endRecord's cancel flag: 0 saves the recording. */
    private int timeLimit = 0;

    public synchronized int start(String path) {
        // The minimum buffer size is both the recorder's buffer and the read chunk. A size of zero
        // or less is an error result, which makes start return -1.
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (record != null || size <= 0) {
            return -1;
        }
        AudioRecord r = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size);
        if (r.getState() != AudioRecord.STATE_INITIALIZED) {
            r.release();
            return -1;
        }
        r.startRecording();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        reader = new Thread(() -> {
            byte[] buffer = new byte[size];
            int n;
            // The loop ends when read returns 0 or a negative error, which stop depends on before
            // it joins.
            while ((n = r.read(buffer, 0, size)) > 0) {
                SpeechEngineJava.getInstance().onRecordData(buffer, n, buffer);
                out.write(buffer, 0, n);
            }
        });
        reader.start();
        record = r;
        pcm = out;
        this.path = path;
        return 0;
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public synchronized int stop() {
        if (record == null) {
            return -1;
        }
        record.stop();
        try {
            // Joining first means the PCM is complete before it is copied.
            reader.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        record.release();
        record = null;
        // Any non-zero value throws the samples away without saving.
        if (timeLimit == 0) {
            byte[] data = pcm.toByteArray();
            SpeechEngineJava engine = SpeechEngineJava.getInstance();
            engine.changePcmDataToEncAmrAndSave(data, data.length, path);
            engine.onRecordSave(path);
        }
        return 0;
    }
}
