// Part of the stand-in for the iFlytek speech SDK: what its recognizer and synthesizer share.
// Every callback runs on the main looper; those of a session are posted under the engine as token.
package com.iflytek.cloud;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

abstract class SpeechEngine {
    // Returned and reported codes of this stand-in.
    static final int ERROR_NO_UTILITY = 20001;
    static final int ERROR_BUSY = 20002;
    static final int ERROR_NO_TEXT = 20003;
    static final int ERROR_NO_SPEECH = 20004;

    final Handler handler = new Handler(Looper.getMainLooper());
    final Map<String, String> params = new HashMap<>();

    SpeechEngine(InitListener initListener) {
        // Reported afterwards, never inside the create call.
        int code = SpeechUtility.utility != null ? 0 : ERROR_NO_UTILITY;
        handler.post(() -> initListener.onInit(code));
    }

    /** ("params", null) clears all earlier parameters. */
    public void setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
    }

    void post(Runnable callback, long delayMillis) {
        handler.postAtTime(callback, this, SystemClock.uptimeMillis() + delayMillis);
    }
}
