// Stand-in for the iFlytek speech SDK's synthesizer, with the cloud synthesis and the speaker
// behind it: a text plays for a time that grows with its length and shrinks as the speed grows.
package com.iflytek.cloud;

import android.content.Context;
import android.os.SystemClock;

public class SpeechSynthesizer extends SpeechEngine {
    private SynthesizerListener listener; // null while nothing plays
    private boolean paused;
    private long endTime;
    private long remaining;
    private final Runnable completion = () -> {
        SynthesizerListener completed = listener;
        listener = null;
        completed.onCompleted(null);
    };

    private SpeechSynthesizer(InitListener initListener) {
        super(initListener);
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
        return new SpeechSynthesizer(initListener);
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        if (text == null || text.isEmpty()) {
            return ERROR_NO_TEXT;
        }
        stopSpeaking();
        this.listener = listener;
        post(listener::onSpeakBegin, 0);
        // 250 ms a character at speed 50; the speed parameter runs from 0 to 100.
        play(text.length() * 25000L / (50 + Integer.parseInt(params.get("speed"))));
        return 0;
    }

    private void play(long millis) {
        paused = false;
        endTime = SystemClock.uptimeMillis() + millis;
        post(completion, millis);
    }

    public void pauseSpeaking() {
        if (listener != null && !paused) {
            handler.removeCallbacks(completion);
            remaining = endTime - SystemClock.uptimeMillis();
            paused = true;
            post(listener::onSpeakPaused, 0);
        }
    }

    public void resumeSpeaking() {
        if (paused) {
            post(listener::onSpeakResumed, 0);
            play(remaining);
        }
    }

    public void stopSpeaking() {
        handler.removeCallbacksAndMessages(this);
        listener = null;
        paused = false;
    }

    public boolean isSpeaking() {
        return listener != null;
    }
}
