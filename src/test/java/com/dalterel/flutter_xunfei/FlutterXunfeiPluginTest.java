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
    public void detachTakesTheMethodHandlerAway() {
        assertSame(plugin, messenger.getMessageHandler("flutter_xunfei"));
        plugin.onDetachedFromEngine(binding);
        assertNull(messenger.getMessageHandler("flutter_xunfei"));
    }
}
