/*
 * Stand-in for the iFlytek SpeechService SDK (com.iflytek.speech): progress callbacks of one
 * synthesis, as SpeechSynthesizer reports them from android.speech.tts.TextToSpeech. onCompleted's
 * code is 0 when the text was spoken to the end.
 */
package com.iflytek.speech;

public interface SynthesizerListener {
    void onBufferProgress(int progress);

    void onCompleted(int code);

    void onSpeakBegin();

    void onSpeakPaused();

    void onSpeakProgress(int progress);

    void onSpeakResumed();

    /** Base class that listeners extend, as with the SDK's AIDL stub. */
    abstract class Stub implements SynthesizerListener {
    }
}
