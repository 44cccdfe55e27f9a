/*
 * Bridges Flutter to the speech recognizer and synthesizer wrapped by XunfeiPlugin. Dart calls
 * arrive on the "flutter_xunfei" method channel and are dispatched by name in onMethodCall, while
 * events flow back on the "flutter_xf_event" event channel. The helper object is created only by
 * the "initXF" call, so the other commands depend on it running first, and it receives the sink
 * present at that moment.
 */
package com.dalterel.flutter_xunfei;

import android.content.Context;

import com.iflytek.cloud.SpeechUtility;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * FlutterXunfeiPlugin
 */
public class FlutterXunfeiPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private MethodChannel channel;

    private XunfeiPlugin xunfeiPlugin;
    private Context context;
    private BinaryMessenger messenger;
    EventChannel eventChannel;
    /**
     * Holds the sink while a Dart listener is subscribed and is null otherwise; XunfeiPlugin keeps
     * its own reference, handed over at initXF.
     */
    private EventChannel.EventSink eventSink;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        context = flutterPluginBinding.getApplicationContext();
        messenger = flutterPluginBinding.getBinaryMessenger();
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "flutter_xunfei");
        channel.setMethodCallHandler(this);
        eventChannel = new EventChannel(messenger, "flutter_xf_event");
        eventChannel.setStreamHandler(
                new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object o, EventChannel.EventSink sink) {
                        eventSink = sink;
                    }

                    @Override
                    public void onCancel(Object o) {
                        eventSink = null;
                    }
                });
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("startListening")) {
            xunfeiPlugin.start();
        } else if (call.method.equals("stopListening")) {
            xunfeiPlugin.stop();
        } else if (call.method.equals("cancel")) {
            xunfeiPlugin.cancel();
        } else if (call.method.equals("initXF")) {
            // Registers the app id with the SDK before the recognizer and synthesizer are created
            // in the XunfeiPlugin constructor.
            SpeechUtility.createUtility(context, "appid=YOUR_APP_ID");
            xunfeiPlugin = new XunfeiPlugin(context);
            xunfeiPlugin.initEvent(eventSink);
        } else if (call.method.equals("startSpeaking")) {
            String text = call.argument("text");
            String voiceName = call.argument("voiceName");
            // Missing arguments fall back to speed 45, volume 80 and pitch 50, e.g. a call with
            // only text and speed 70 speaks with 70, 80, 50.
            int speed = call.argument("speed") != null ? (Integer) call.argument("speed") : 45;
            int volume = call.argument("volume") != null ? (Integer) call.argument("volume") : 80;
            int pitch = call.argument("pitch") != null ? (Integer) call.argument("pitch") : 50;
            // A null or empty voice name falls back to the same default speaker that the TTS init
            // listener sets.
            if (voiceName == null || voiceName.isEmpty()) {
                voiceName = "lingxiaowan";
            }
            xunfeiPlugin.startSpeaking(text, voiceName, speed, volume, pitch);
        } else if (call.method.equals("pauseSpeaking")) {
            xunfeiPlugin.pauseSpeaking();
        } else if (call.method.equals("resumeSpeaking")) {
            xunfeiPlugin.resumeSpeaking();
        } else if (call.method.equals("stopSpeaking")) {
            xunfeiPlugin.stopSpeaking();
        } else if (call.method.equals("isSpeaking")) {
            // Replies with the boolean and returns early so the shared success(null) below is not
            // sent a second time.
            result.success(xunfeiPlugin.isSpeaking());
            return;
        } else {
            result.notImplemented();
            return;
        }
        // Every known command except isSpeaking ends here, replying with null.
        result.success(null);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Unregisters the method handler so no further Dart calls reach this instance.
        channel.setMethodCallHandler(null);
    }
}
