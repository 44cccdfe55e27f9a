/*
 * Checks the method routing: an unknown name answers notImplemented, each known name answers
 * success with null, and detaching removes the method handler from the messenger.
 */
package com.dalterel.flutter_xunfei;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class FlutterXunfeiPluginTest extends EngineTestBase {

    @Test
    public void unknownMethodAnswersNotImplemented() {
        assertSame(NOT_IMPLEMENTED, call("foo"));
    }

    @Test
    public void otherMethodsAnswerNull() {
        for (String method : new String[] {"initXF", "startListening", "stopListening", "cancel", "startSpeaking", "pauseSpeaking", "resumeSpeaking", "stopSpeaking"}) {
            // Each call carries a text argument, so startSpeaking has something to speak. Unlike
            // the other test classes, nothing calls initXF here first.
            assertNull(method, call(method, "text", "你好"));
        }
    }

    @Test
    public void detachTakesTheMethodHandlerAway() {
        assertSame(plugin, messenger.getMessageHandler("flutter_xunfei"));
        plugin.onDetachedFromEngine(binding);
        assertNull(messenger.getMessageHandler("flutter_xunfei"));
    }
}
