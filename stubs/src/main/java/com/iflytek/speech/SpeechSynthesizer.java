/*
 * Stand-in for the iFlytek SpeechService SDK (com.iflytek.speech): the synthesizer, handing the
 * text on to android.speech.tts.TextToSpeech. Parameters "speed" and "pitch" (0-100, 50 normal)
 * become speech rate and pitch; the others are kept and read back. Return codes: 0 success,
 * 20999 when the engine is not ready or refused the text.
 */
package com.iflytek.speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Locale;

public class SpeechSynthesizer implements ISpeechModule {
    private static final int ERROR = 20999;

    private final HashMap<String, String> params = new HashMap<String, String>();
    private TextToSpeech tts;
    private boolean ready;
    private volatile boolean speaking;
    private String pausedText;
    private String currentText;
    private SynthesizerListener listener;
    private int utterance;

    public SpeechSynthesizer(Context context, final InitListener initListener) {
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                ready = status == TextToSpeech.SUCCESS;
                if (ready) {
                    // The language is always Chinese here, whatever parameters are set, while the
                    // SDK picks its voice from its parameters.
                    tts.setLanguage(Locale.CHINESE);
                    applyParameters();
                }
                if (initListener != null) {
                    initListener.onInit(SpeechSynthesizer.this, ready ? 0 : ERROR);
                }
            }
        });
        // Only onSpeakBegin and onCompleted are ever called from here; onBufferProgress and
        // onSpeakProgress never fire in this stub, unlike the SDK, which reports both while it
        // synthesizes and speaks.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                SynthesizerListener target = listener;
                if (target != null) {
                    target.onSpeakBegin();
                }
            }

            @Override
            public void onDone(String utteranceId) {
                finish(0);
            }

            @Override
            public void onError(String utteranceId) {
                finish(ERROR);
            }

            @Override
            public void onStop(String utteranceId, boolean interrupted) {
                speaking = false;
            }
        });
    }

    private void finish(int code) {
        speaking = false;
        currentText = null;
        SynthesizerListener target = listener;
        if (target != null) {
            target.onCompleted(code);
        }
    }

    private void applyParameters() {
        if (tts == null || !ready) {
            return;
        }
        tts.setSpeechRate(toScale(params.get("speed")));
        tts.setPitch(toScale(params.get("pitch")));
    }

    /** 50 is normal speed: 100 gives 2.0, 25 gives 0.5. */
    private static float toScale(String value) {
        try {
            int speed = Integer.parseInt(value);
            return speed <= 0 ? 0.1f : speed / 50f;
        } catch (Exception e) {
            return 1.0f;
        }
    }

    public int setParameter(String key, String value) {
        params.put(key, value);
        applyParameters();
        return 0;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        if (tts == null || !ready || text == null) {
            return ERROR;
        }
        this.listener = listener;
        currentText = text;
        pausedText = null;
        speaking = true;
        int ret = tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "speech" + (++utterance));
        if (ret != TextToSpeech.SUCCESS) {
            speaking = false;
            return ERROR;
        }
        return 0;
    }

    public int stopSpeaking(SynthesizerListener listener) {
        speaking = false;
        currentText = null;
        pausedText = null;
        if (tts != null) {
            tts.stop();
        }
        return 0;
    }

    /** TextToSpeech cannot pause, so the text is stopped and spoken again on resume. */
    public int pauseSpeaking(SynthesizerListener listener) {
        if (tts == null || currentText == null) {
            return ERROR;
        }
        pausedText = currentText;
        speaking = false;
        tts.stop();
        if (listener != null) {
            listener.onSpeakPaused();
        }
        return 0;
    }

    public int resumeSpeaking(SynthesizerListener listener) {
        if (pausedText == null) {
            return ERROR;
        }
        String text = pausedText;
        int ret = startSpeaking(text, listener);
        if (ret == 0 && listener != null) {
            listener.onSpeakResumed();
        }
        return ret;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    @Override
    public boolean destory() {
        speaking = false;
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        ready = false;
        return true;
    }
}
