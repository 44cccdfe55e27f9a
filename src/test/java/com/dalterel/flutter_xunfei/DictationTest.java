/*
 * Runs dictation through the method channel against the recognizer stub, which hears one line a
 * second from the file that mic() names in the xunfei.mic property. Each test calls initXF first,
 * and endSession cancels afterwards and clears the property, so no session or microphone file
 * carries over to the next test.
 */
package com.dalterel.flutter_xunfei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DictationTest extends EngineTestBase {

    @Before
    public void init() {
        call("initXF");
    }

    /** What the stand-in's microphone hears, one line a second. */
    void mic(String... lines) throws Exception {
        // The stub reads this file only when startListening is called, so mic() must come before
        // that call.
        Path file = Files.createTempFile("mic", ".txt");
        Files.write(file, Arrays.asList(lines));
        System.setProperty("xunfei.mic", file.toString());
    }

    @After
    public void endSession() {
        call("cancel");
        System.clearProperty("xunfei.mic");
    }

    @Test
    public void heardLinesGiveTheTextSoFarAndVolumes() throws Exception {
        mic("你好", "世界");
        call("startListening");
        // The stub hears line i at i seconds, so after 1.5 s only 你好 is in and after 2.5 s both
        // lines are. These use sleep rather than pass because the volume timer runs on real time.
        sleep(1500);
        sleep(1000);
        List<Map<String, Object>> results = eventsNamed("onSpeechRecognition");
        assertEquals(Arrays.asList("你好", "你好世界"), results.stream().map(e -> e.get("text")).toList());
        assertTrue(((String) results.get(1).get("filePath")).endsWith("iat.wav"));
        // The volume list grows by one for each heard line. The sizes come out as 1 and 2 only
        // because EngineTestBase copies each list when its event arrives.
        assertEquals(Arrays.asList(1, 2), eventsNamed("onVolume").stream().map(e -> ((List<?>) e.get("volumes")).size()).toList());
    }

    @Test
    public void silenceShowsTheErrorToast() {
        call("startListening");
        // With no microphone file the stub reports the no-speech error after the vad_bos
        // milliseconds, and 10 s of looper time must cover that delay.
        pass(10000);
        assertEquals("没有听到说话", ShadowToast.getTextOfLatestToast());
        assertEquals(0, events.size());
    }

    @Test
    public void secondStartIsRefused() throws Exception {
        mic("你好");
        call("startListening");
        // The first session is still running, so the stub refuses this start with its busy code,
        // and only the toast's prefix is checked.
        call("startListening");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("听写失败,错误码："));
    }

    @Test
    public void stopDeliversTheWholeTextAtOnce() throws Exception {
        mic("你好", "世界");
        call("startListening");
        pass(2000);
        // Clearing the events leaves only what stopListening produces. The stub posts its end at
        // zero delay, and call's closing pass(0) delivers it.
        events.clear();
        call("stopListening");
        assertEquals(Arrays.asList("你好世界"), eventValues("text"));
        sleep(1500);
        // Stopping removed the pending callbacks, so nothing more arrives in the next 1.5 s.
        assertEquals(1, events.size());
    }

    @Test
    public void cancelEndsTheSessionAndItsText() throws Exception {
        mic("你好", "世界");
        call("startListening");
        sleep(1500);
        sleep(1000);
        // Two lines give four events: a volume and a result for each line.
        assertEquals(4, events.size());
        call("cancel");
        events.clear();
        sleep(2000);
        assertEquals(0, events.size());
        // The new session must start from empty text: 再见, not 你好世界再见.
        mic("再见");
        call("startListening");
        pass(1000);
        assertEquals(Arrays.asList("再见"), eventValues("text"));
    }

    @Test
    public void textThatIsNotJsonGivesNoWords() {
        assertEquals("", JsonParser.parseIatResult("not json"));
    }
}
