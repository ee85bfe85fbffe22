/*
 * Stand-in for the iFlytek SpeechService SDK (com.iflytek.speech): a speech module as handed to
 * InitListener.onInit. Here it is the SpeechSynthesizer, which speaks through
 * android.speech.tts.TextToSpeech.
 */
package com.iflytek.speech;

public interface ISpeechModule {
    boolean destory();
}
