/*
 * Drives speech synthesis through the plug-in against the synthesizer stub after initXF. In the
 * stub, play time grows with text length and falls with speed, and pausing stops that clock.
 */
package com.dalterel.flutter_xunfei;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class SpeechTest extends EngineTestBase {

    @Before
    public void init() {
        call("initXF");
    }

    @Test
    public void speakingBeginsThenCompletes() {
        // At speed 60 the five characters play for 5 × 25000 / 110 ≈ 1136 ms, well inside the 5 s
        // passed below.
        call("startSpeaking", "text", "你好，世界", "voiceName", "xiaoyan", "speed", 60);
        assertEquals(true, call("isSpeaking"));
        pass(5000);
        assertEquals(Arrays.asList("开始播放", "播放完成"), eventValues("message"));
        assertEquals(false, call("isSpeaking"));
    }

    @Test
    public void emptyTextGivesError() {
        // The stub refuses empty text with its no-text code, and the test expects that refusal as
        // one onError event.
        call("startSpeaking", "text", "");
        assertEquals(Arrays.asList("onError"), eventValues("method"));
        assertEquals(Arrays.asList("语音合成失败"), eventValues("message"));
    }

    @Test
    public void pausedSpeakingResumesAndCompletes() {
        call("startSpeaking", "text", "你好，世界");
        call("pauseSpeaking");
        // While paused the completion callback is removed, so 10 s go by with no onCompleted. On
        // resume only the remaining time is played.
        pass(10000);
        call("resumeSpeaking");
        pass(5000);
        assertEquals(Arrays.asList("onSpeakBegin", "onSpeakPaused", "onSpeakResumed", "onCompleted"), eventValues("method"));
    }

    @Test
    public void stoppedSpeakingNeverCompletes() {
        call("startSpeaking", "text", "你好，世界");
        // Stopping removes the pending completion and clears the listener, so isSpeaking reports
        // false and no completion ever arrives.
        call("stopSpeaking");
        pass(10000);
        assertEquals(Arrays.asList("onSpeakBegin"), eventValues("method"));
        assertEquals(false, call("isSpeaking"));
    }
}
