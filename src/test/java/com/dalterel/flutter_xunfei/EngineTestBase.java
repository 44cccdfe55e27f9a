/*
 * Attaches the plug-in to the stub messenger and subscribes to its event channel before each test.
 * JUnit runs this @Before ahead of the subclasses' own @Before methods, so their initXF calls
 * already find both handlers. call plays a Dart method call and captures its reply, and pass and
 * sleep drive the paused main looper.
 */
package com.dalterel.flutter_xunfei;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reaches FlutterXunfeiPlugin as the Flutter engine does, listening to events before any call. */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTestBase {
    /**
     * These sentinels tell notImplemented, and no reply at all, apart from a success whose result
     * is null.
     */
    static final Object NOT_IMPLEMENTED = new Object();
    static final Object NO_REPLY = new Object();

    final BinaryMessenger messenger = new BinaryMessenger();
    final FlutterXunfeiPlugin plugin = new FlutterXunfeiPlugin();
    FlutterPlugin.FlutterPluginBinding binding;
    /** Each event as it was when it arrived, its volume list copied. */
    final List<Map<String, Object>> events = new ArrayList<>();

    @Before
    public void attach() {
        binding = new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger);
        plugin.onAttachedToEngine(binding);
        EventChannel.StreamHandler stream = (EventChannel.StreamHandler) messenger.getMessageHandler("flutter_xf_event");
        stream.onListen(null, event -> {
            // Each event is copied as it arrives, and a "volumes" list is copied too. Assertions
            // therefore see each event's value at the time it was sent, even if the same objects
            // are changed later.
            Map<String, Object> copy = new HashMap<>((Map<String, Object>) event);
            if (copy.containsKey("volumes")) {
                copy.put("volumes", new ArrayList<>((List<?>) copy.get("volumes")));
            }
            events.add(copy);
        });
    }

    /** Calls the method with its arguments, given as key, value, ..., the main looper run around it. */
    Object call(String method, Object... arguments) {
        // This first pass runs callbacks already due, such as the engines' posted onInit, before
        // the call is made.
        pass(0);
        Map<String, Object> map = new HashMap<>();
        // Arguments come in pairs: an odd count throws ArrayIndexOutOfBoundsException, and a key
        // that is not a String throws ClassCastException.
        for (int i = 0; i < arguments.length; i += 2) {
            map.put((String) arguments[i], arguments[i + 1]);
        }
        // The reply is held in a one-element array so the anonymous Result can write it.
        Object[] reply = {NO_REPLY};
        MethodChannel.MethodCallHandler handler = (MethodChannel.MethodCallHandler) messenger.getMessageHandler("flutter_xunfei");
        handler.onMethodCall(new MethodCall(method, map), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void notImplemented() {
                reply[0] = NOT_IMPLEMENTED;
            }
        });
        // This second pass delivers callbacks posted at zero delay during the call, so their
        // events are already in events when call returns. A reply that arrives only after this
        // point is lost, and NO_REPLY is returned.
        pass(0);
        return reply[0];
    }

    void pass(long millis) {
        // idleFor moves the looper's clock forward by millis and runs every task that becomes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets real time pass for the plug-in's volume timer, and the main looper's clock with it. */
    void sleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
        pass(millis);
    }

    List<Map<String, Object>> eventsNamed(String method) {
        // An event without a "method" key makes this throw NullPointerException.
        return events.stream().filter(event -> event.get("method").equals(method)).toList();
    }

    List<Object> eventValues(String key) {
        return events.stream().map(event -> event.get(key)).toList();
    }
}
