/*
 * Stand-in for the iFlytek SpeechService SDK (com.iflytek.speech): told when a speech module is
 * ready; code 0 means success.
 */
package com.iflytek.speech;

public interface InitListener {
    void onInit(ISpeechModule module, int code);
}
