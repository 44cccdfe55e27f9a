/*
 * Wraps the SDK's speech recognizer and synthesizer behind plain start, stop and speak calls, and
 * reports progress to Flutter as maps sent through one event sink, each tagged with a "method"
 * key. Recognition runs as a session: start applies parameters and begins listening, the
 * recognizer listener samples the volume once a second into a shared list while speech lasts, and
 * each partial result is merged by sn and sent as the full text so far. Synthesis applies voice
 * parameters before each utterance and forwards begin, pause, resume, completion and error
 * callbacks. Listener callbacks and the timer's posted work share the volume list, the current
 * volume and the sink.
 */
package com.dalterel.flutter_xunfei;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class XunfeiPlugin {


    Context context;
    SpeechRecognizer mIat;
    SpeechSynthesizer mTts;
    private String mEngineType = "cloud";
    private String language = "zh_cn";

    private String resultType = "json";
    /**
     * LinkedHashMap keeps insertion order, so partial results keyed by sn join in arrival order.
     * It is emptied after the last result of a session, on error, and on cancel.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

    EventChannel.EventSink eventSink;
    long endTime;

    XunfeiPlugin(Context context) {
        this.context = context;
        // Both engines are created together, and their init listeners report the outcome later as
        // a code, where anything but 0 is treated as failure.
        mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
        mTts = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);
    }

    /**
     * A null sink means events are dropped, since each send path checks the sink before using it.
     */
    public void initEvent(EventChannel.EventSink eventSink) {
        this.eventSink = eventSink;
    }

    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            if (code != 0) {
                Toast.makeText(context, "初始化语音失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // On success the synthesizer gets a default speaker at speed 60, volume 80 and pitch
            // 50; startSpeaking overwrites these for each utterance.
            if (code != 0) {
                Log.e("XunfeiPlugin", "TTS初始化失败,错误码：" + code);
            } else {
                //默认发音人，灵小婉
                setTtsParam("lingxiaowan", 60, 80, 50);
            }
        }
    };

    /**
     * onCompleted doubles as the error path and sends onError with the SDK's description when the
     * error is non-null; progress, buffering and event callbacks send nothing.
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            sendTtsEvent("onSpeakBegin", "开始播放");
        }

        @Override
        public void onSpeakPaused() {
            sendTtsEvent("onSpeakPaused", "暂停播放");
        }

        @Override
        public void onSpeakResumed() {
            sendTtsEvent("onSpeakResumed", "恢复播放");
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            //tts播放进度回调，这里不需要处理
        }

        @Override
        public void onCompleted(SpeechError error) {
            if (error == null) {
                sendTtsEvent("onCompleted", "播放完成");
            } else {
                sendTtsEvent("onError", error.getErrorDescription());
            }
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            //缓冲进度
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            //事件回调
        }
    };

    private void setTtsParam(String vcn, int speed, int volume, int pitch) {
        // Clearing all parameters first means each call sets the full set again, so no value from
        // an earlier call lingers.
        mTts.setParameter("params", null);
        mTts.setParameter("engine_type", "cloud");
        //设置合成音色
        mTts.setParameter("voice_name", vcn);
        // Values are passed as strings, e.g. speed 45 becomes "45".
        mTts.setParameter("speed", String.valueOf(speed));
        mTts.setParameter("volume", String.valueOf(volume));
        mTts.setParameter("pitch", String.valueOf(pitch));
        //设置音频格式
        mTts.setParameter("audio_format", "wav");
        //设置播放音频保存路径
        mTts.setParameter("tts_audio_path", context.getExternalFilesDir("msc").getAbsolutePath() + "/tts.wav");
    }

    /**
     * 开始语音合成
     */
    public void startSpeaking(String text, String vcn, int speed, int volume, int pitch) {
        if (mTts != null) {
            setTtsParam(vcn, speed, volume, pitch);
            // A non-zero return means synthesis did not start, so the failure is reported here
            // directly as an onError event.
            int code = mTts.startSpeaking(text, mTtsListener);
            if (code != 0) {
                Log.e("XunfeiPlugin", "语音合成失败,错误码：" + code);
                sendTtsEvent("onError", "语音合成失败");
            }
        }
    }

    /**
     * 暂停播放
     */
    public void pauseSpeaking() {
        if (mTts != null) {
            mTts.pauseSpeaking();
        }
    }

    /**
     * 恢复播放
     */
    public void resumeSpeaking() {
        if (mTts != null) {
            mTts.resumeSpeaking();
        }
    }

    /**
     * 停止播放
     */
    public void stopSpeaking() {
        if (mTts != null) {
            mTts.stopSpeaking();
        }
    }

    /**
     * 是否正在播放
     */
    public boolean isSpeaking() {
        // Reports false when the synthesizer was never created.
        if (mTts != null) {
            return mTts.isSpeaking();
        }
        return false;
    }

    /**
     * 发送TTS事件到Flutter
     */
    private void sendTtsEvent(String method, String message) {
        // Each event is a two-key map, e.g. method "onCompleted" plus its message text.
        if (eventSink != null) {
            Map<String, Object> obj = new HashMap<>();
            obj.put("method", method);
            obj.put("message", message);
            eventSink.success(obj);
        }
    }

    public void start() {
        // Resets the volume history and level so each session's samples start from empty.
        volumes.clear();
        currentVolume = 0;
        setParam();
        // Parameters must be applied before startListening; a non-zero return means listening did
        // not begin and is shown as a toast with the code.
        int ret = mIat.startListening(mRecognizerListener);
        if (ret != 0) {
            Toast.makeText(context, "听写失败,错误码：" + ret, Toast.LENGTH_SHORT).show();
        }
    }

    public void stop() {
        mIat.stopListening();
        // Stops the volume timer so no more samples are added; unlike cancel, accumulated results
        // in mIatResults are kept.
        if (timer != null) timer.cancel();
        endTime = System.currentTimeMillis();
    }

    public void cancel() {
        mIat.cancel();
        if (timer != null) timer.cancel();
        // Dropping the partial text keeps the next session's first result from joining onto it.
        mIatResults.clear();
    }

    public void setParam() {
        // 清空参数
        mIat.setParameter("params", null);
        mIat.setParameter("engine_type", mEngineType);
        mIat.setParameter("result_type", resultType);
        mIat.setParameter("language", language);
        mIat.setParameter("vad_bos", "10000");
        mIat.setParameter("vad_eos", "10000");
        mIat.setParameter("asr_ptt", "1");
        // 设置音频格式及保存路径
        mIat.setParameter("audio_format", "wav");
        // Each session records to a new file named from the current time, e.g. "<millis>iat.wav"
        // in the app's msc directory; onResult reads this path back to report it.
        mIat.setParameter("asr_audio_path", context.getExternalFilesDir("msc").getAbsolutePath() + "/" + System.currentTimeMillis() + "iat.wav");
    }

    Timer timer;
    int currentVolume = 0;
    Handler handler = new Handler();
    List<Integer> volumes = new ArrayList<>();
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Only the latest level is kept; the timer samples it once a second, so levels
            // reported between ticks are not recorded.
            currentVolume = volume;
        }

        @Override
        public void onBeginOfSpeech() {
            // A new Timer is made for each begin of speech. It is cancelled on end of speech, on
            // stop, on cancel or on error.
            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    Map<String, Object> volumeMap = new HashMap<>();
                    volumeMap.put("method", "onVolume");
                    // The same list object that keeps growing goes into every event map.
                    volumeMap.put("volumes", volumes);
                    // Run on the TimerTask's own thread, this posts to the Handler, so the list and
                    // the sink are used on the thread that constructed this object.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            volumes.add(currentVolume);
                            if (eventSink != null) {
                                eventSink.success(volumeMap);
                            }
                        }
                    });
                }
            };
            // The first tick comes after 1000 ms and then every 1000 ms, so after 3.5 s of speech
            // the list holds three samples.
            timer.schedule(timerTask, 1000, 1000);
        }

        @Override
        public void onEndOfSpeech() {
            if (timer != null) timer.cancel();
        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            // With json results, every partial result is sent as the whole text so far, together
            // with the recording path and the volume list.
            if (resultType.equals("json")) {
                if (eventSink == null) {
                    return;
                }
                String text = appendResult(result);
                Map<String, Object> successMap = new HashMap<>();
                successMap.put("method", "onSpeechRecognition");
                successMap.put("text", text);
                successMap.put("filePath", mIat.getParameter("asr_audio_path"));
                successMap.put("volumes", volumes);
                eventSink.success(successMap);
            }
            if (isLast) {
                mIatResults.clear();
            }
        }

        @Override
        public void onError(SpeechError error) {
            // Errors appear only as a long toast and no event reaches Flutter, but the timer and
            // the partial results are still reset.
            Toast.makeText(context, error.getErrorDescription(), Toast.LENGTH_LONG).show();
            if (timer != null) timer.cancel();
            mIatResults.clear();
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };


    private String appendResult(RecognizerResult results) {
        // Parses the text with JsonParser, then reads sn from the same JSON string to use as the
        // map key.
        String text = JsonParser.parseIatResult(results.getResultString());
        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // optString gives an empty string when sn is absent; if the JSON fails to parse, sn
            // stays null and the text is stored under a null key. In each case a repeated key
            // replaces its earlier text in place.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mIatResults.put(sn, text);
        StringBuffer resultBuffer = new StringBuffer();
        // Example: sn 1 gives "ab" and sn 2 gives "cd", so the result is "abcd"; a later sn 2 with
        // "ce" keeps its position and yields "abce".
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        return resultBuffer.toString();
    }
}
