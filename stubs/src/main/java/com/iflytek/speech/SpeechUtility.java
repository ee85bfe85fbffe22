/*
 * Stand-in for the iFlytek SpeechService SDK (com.iflytek.speech): keeps the application id.
 * The speech itself runs on android.speech.tts.TextToSpeech, which needs no id.
 */
package com.iflytek.speech;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    private String appId;

    public static synchronized SpeechUtility getUtility(Context context) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }

    public boolean setAppid(String appId) {
        this.appId = appId;
        return true;
    }

    public String getAppid() {
        return appId;
    }
}
