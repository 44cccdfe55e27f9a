// Stand-in for the iFlytek speech SDK's recognizer, with the cloud recognition and the microphone
// behind it: it hears a line a second of the UTF-8 file named by the system property xunfei.mic,
// each space-separated word one recognized word; no such file is silence.
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

public class SpeechRecognizer extends SpeechEngine {
    private RecognizerListener listener; // null while no session runs
    private int heard;

    private SpeechRecognizer(InitListener initListener) {
        super(initListener);
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        return new SpeechRecognizer(initListener);
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    public int startListening(RecognizerListener listener) {
        if (this.listener != null) {
            return ERROR_BUSY;
        }
        this.listener = listener;
        heard = 0;
        List<String> lines = microphone();
        if (lines.isEmpty()) {
            post(this::end, Long.parseLong(params.get("vad_bos")));
            return 0;
        }
        post(listener::onBeginOfSpeech, 0);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            post(() -> hear(line), 1000L * (i + 1));
        }
        post(this::end, 1000L * lines.size() + Long.parseLong(params.get("vad_eos")));
        return 0;
    }

    /** Ends a running session at once: the last result, or the error where nothing was heard. */
    public void stopListening() {
        if (listener != null) {
            handler.removeCallbacksAndMessages(this);
            post(this::end, 0);
        }
    }

    /** Ends a running session with no further callback. */
    public void cancel() {
        handler.removeCallbacksAndMessages(this);
        listener = null;
    }

    private static List<String> microphone() {
        String path = System.getProperty("xunfei.mic");
        try {
            return path == null ? Collections.emptyList() : Files.readAllLines(Paths.get(path));
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }

    private void hear(String line) {
        heard++;
        listener.onVolumeChanged(Math.min(30, line.length() * 5), null);
        listener.onResult(new RecognizerResult(result(heard, false, line.trim().split("\\s+"))), false);
    }

    private void end() {
        RecognizerListener ended = listener;
        listener = null;
        if (heard > 0) {
            ended.onEndOfSpeech();
            ended.onResult(new RecognizerResult(result(heard + 1, true, new String[0])), true);
        } else {
            ended.onError(new SpeechError(ERROR_NO_SPEECH, "没有听到说话"));
        }
    }

    private static String result(int sn, boolean last, String[] words) {
        StringBuilder ws = new StringBuilder();
        for (String word : words) {
            ws.append(ws.length() > 0 ? "," : "").append("{\"cw\":[{\"w\":").append(JSONObject.quote(word)).append("}]}");
        }
        return "{\"sn\":" + sn + ",\"ls\":" + last + ",\"ws\":[" + ws + "]}";
    }
}
