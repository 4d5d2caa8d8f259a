/* Stand-in for the engine's native library, SpeechEngineJava's JNI side: callbacks log, AMR goes to opencore. */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <opencore-amrnb/interf_dec.h>
#include <opencore-amrnb/interf_enc.h>

#define JNI(name) JNIEXPORT void JNICALL Java_org_cocos2dx_extensions_speech_SpeechEngineJava_##name
#define FRAME_BYTES 320 /* 20 ms of 8 kHz 16-bit PCM */

/* Bytes after the header byte of an AMR-NB frame, by its mode. */
static const int frame_sizes[16] = {12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0};

static FILE *open_file(JNIEnv *env, jstring path, const char *mode) {
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(name, mode);
    (*env)->ReleaseStringUTFChars(env, path, name);
    return file;
}

JNI(onRecordData)(JNIEnv *env, jobject self, jbyteArray data, jint length, jbyteArray read) {
    fprintf(stderr, "onRecordData %d bytes\n", length);
}

JNI(onRecordSave)(JNIEnv *env, jobject self, jstring file) {
    fprintf(stderr, "onRecordSave\n");
}

JNI(onPlayEnd)(JNIEnv *env, jobject self) {
    fprintf(stderr, "onPlayEnd\n");
}

JNI(changePcmDataToEncAmrAndSave)(JNIEnv *env, jobject self, jbyteArray data, jint length, jstring amr_path) {
    FILE *out = open_file(env, amr_path, "wb");
    if (!out) return;
    jbyte *pcm = (*env)->GetByteArrayElements(env, data, NULL);
    void *encoder = Encoder_Interface_init(0);
    unsigned char frame[32];
    fwrite("#!AMR\n", 1, 6, out);
    for (int i = 0; i + FRAME_BYTES <= length; i += FRAME_BYTES) {
        fwrite(frame, 1, Encoder_Interface_Encode(encoder, MR122, (const short *) (pcm + i), frame, 0), out);
    }
    Encoder_Interface_exit(encoder);
    (*env)->ReleaseByteArrayElements(env, data, pcm, JNI_ABORT);
    fclose(out);
}

JNI(changeEncAmrToPcmAndSave)(JNIEnv *env, jobject self, jstring amr_path, jstring wav_path) {
    FILE *in = open_file(env, amr_path, "rb"), *out = NULL;
    unsigned char frame[32];
    if (in && fread(frame, 1, 6, in) == 6 && memcmp(frame, "#!AMR\n", 6) == 0) {
        out = open_file(env, wav_path, "wb");
    }
    if (!out) {
        if (in) fclose(in);
        return;
    }
    fseek(out, 44, SEEK_SET);
    void *decoder = Decoder_Interface_init();
    short pcm[FRAME_BYTES / 2];
    unsigned int bytes = 0;
    while (fread(frame, 1, 1, in) == 1) {
        size_t size = frame_sizes[(frame[0] >> 3) & 0x0f];
        if (fread(frame + 1, 1, size, in) != size) break;
        Decoder_Interface_Decode(decoder, frame, pcm, 0);
        bytes += fwrite(pcm, 1, sizeof pcm, out);
    }
    Decoder_Interface_exit(decoder);
    fclose(in);
    /* The WAV header, little-endian: "RIFF", size, "WAVE", "fmt ", 16, PCM and mono, 8000 samples and
     * 16000 bytes a second, 2 bytes and 16 bits a sample, "data", size. */
    unsigned int header[11] = {0x46464952, 36 + bytes, 0x45564157, 0x20746d66, 16, 0x00010001, 8000, 16000,
                               0x00100002, 0x61746164, bytes};
    rewind(out);
    fwrite(header, 1, sizeof header, out);
    fclose(out);
}
