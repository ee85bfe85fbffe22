/*
 * Singleton that reads text aloud with the iFlytek speech synthesizer. init creates the
 * synthesizer and sets its parameters; speak, pause, resume and stop drive it and update the
 * numeric state described at getState. The synthesizer's callbacks set that state to 4 and
 * broadcast "init_finish" or "read_finish" intents carrying the result code. The speed comes from
 * preferences at construction and is written back by stop, which also destroys the synthesizer, so
 * init must run again before the next speak.
 */
package com.valrotec.data;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.iflytek.speech.ISpeechModule;
import com.iflytek.speech.InitListener;
import com.iflytek.speech.SpeechSynthesizer;
import com.iflytek.speech.SpeechUtility;
import com.iflytek.speech.SynthesizerListener;
import com.valrotec.util.PrefUtils;

public class SpeechManager extends SynthesizerListener.Stub implements InitListener {

    /**
     * Built lazily without locking; the context from the first getInstance call is the one kept.
     */
    private static SpeechManager instance;

    private Context context;

    /**
     * Defaults to 60 when no preference is stored. It is applied in init and reapplied in speak
     * whenever the engine's value differs.
     */
    private int speed = 60;

    private int state = 0;

    private SpeechSynthesizer synthesizer;

    private SpeechManager(Context context) {
        this.context = context;
        SpeechUtility.getUtility(context).setAppid("YOUR_APP_ID");
        speed = PrefUtils.getInt(context, "READ_SPEED", 60);
    }

    /**
     * Once an instance exists, the context argument is ignored.
     */
    public static SpeechManager getInstance(Context context) {
        if (instance == null) {
            instance = new SpeechManager(context);
        }
        return instance;
    }

    /**
     * 获取合成器的状态
     * @return state 0 null 1 reading 2 pause 3 initializing 4 initialized 5 error
     */
    public int getState() {
        return state;
    }

    /**
     * Accepted only while a synthesizer exists. The value takes effect on the next speak, not on
     * the text being read now.
     */
    public boolean setSpeed(int speed) {
        if (synthesizer == null) {
            return false;
        } else {
            this.speed = speed;
            return true;
        }
    }

    /**
     * Refuses while not initialized or while already speaking. Example: speed 80 while the engine
     * reports "60" sets "80" before starting. startSpeaking returning 0 sets state 1 and returns
     * true; any other code sets state 5.
     */
    public boolean speak(String text) {
        if (synthesizer == null || synthesizer.isSpeaking()) {
            return false;
        }
        Log.i("SpeechManager", "startRead:" + text.length());
        String speedStr = Integer.toString(speed);
        if (!speedStr.equals(synthesizer.getParameter("speed"))) {
            synthesizer.setParameter("speed", speedStr);
        }
        int result = synthesizer.startSpeaking(text, this);
        if (result == 0) {
            state = 1;
            return true;
        } else {
            state = 5;
            return false;
        }
    }

    /**
     * Returns true only when a synthesizer already exists. The first call creates it, sets state 3
     * and returns false; readiness is signalled later by onInit's broadcast. The engine type comes
     * from preferences, defaulting to "local".
     */
    public boolean init() {
        if (synthesizer != null) {
            return true;
        }
        synthesizer = new SpeechSynthesizer(context, this);
        state = 3;
        synthesizer.setParameter("engine_type", PrefUtils.getString(context, "engine_preference", "local"));
        synthesizer.setParameter("voice_name", "xiaoyan");
        // 设置合成音量
        synthesizer.setParameter("volume", "60");
        // 设置合成音调
        synthesizer.setParameter("pitch", "60");
        String speedStr = Integer.toString(speed);
        int ret = synthesizer.setParameter("speed", speedStr);
        Log.i("SpeechManager", "initRead:" + ret);

        return false;
    }

    /**
     * Stops and destroys any synthesizer and clears the singleton, so the next getInstance builds
     * a fresh object that reloads the saved speed.
     */
    public void release() {
        if (instance != null) {
            if (synthesizer != null) {
                stop();
            }
            instance = null;
        }
    }

    public boolean isSpeaking() {
        return synthesizer == null ? false : synthesizer.isSpeaking();
    }

    public boolean stop() {
        // Reset even when there is nothing to stop. The speed is saved only when a synthesizer
        // existed.
        state = 0;
        if (synthesizer == null) {
            return false;
        }
        synthesizer.stopSpeaking(this);
        synthesizer.destory();
        synthesizer = null;
        PrefUtils.putInt(context, "READ_SPEED", speed);
        return true;
    }

    public boolean pause() {
        if (synthesizer == null) {
            return false;
        }
        // The return code is only logged; state becomes 2 whatever it is. resume below works the
        // same way with state 1.
        int ret = synthesizer.pauseSpeaking(this);
        Log.i("SpeechManager", "pauseRead:" + ret);
        state = 2;
        return true;
    }

    public boolean resume() {
        if (synthesizer == null) {
            return false;
        }
        int ret = synthesizer.resumeSpeaking(this);
        Log.i("SpeechManager", "resumeRead:" + ret);
        state = 1;
        return true;
    }

    public int getSpeed() {
        return speed;
    }

    @Override
    public void onBufferProgress(int progress) {

    }

    @Override
    public void onCompleted(int code) {
        Log.i("SpeechManager", "onCompleted code =" + code);
        Intent intent = new Intent("read_finish");
        intent.putExtra("code", code);
        state = 4;
        context.sendBroadcast(intent);
    }

    @Override
    public void onInit(ISpeechModule module, int code) {
        Intent intent = new Intent("init_finish");
        intent.putExtra("code", code);
        state = 4;
        context.sendBroadcast(intent);
    }

    @Override
    public void onSpeakBegin() {
        Log.i("SpeechManager", "onSpeakBegin");
    }

    @Override
    public void onSpeakPaused() {
        Log.i("SpeechManager", "onSpeakPaused.");
    }

    @Override
    public void onSpeakProgress(int progress) {

    }

    @Override
    public void onSpeakResumed() {
        Log.i("SpeechManager", "onSpeakResumed.");
    }
}
