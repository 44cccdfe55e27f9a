package com.dalterel.flutter_xunfei;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the Flutter engine's part, and a Dart app's, with Robolectric as the Android host: it makes
 * the calls read from the file named by the system property xunfei.calls and prints every event,
 * reply and Toast. It asserts nothing.
 */
public class FlutterEngineExample extends EngineTestBase {
    private int eventsShown;
    private int toastsShown;

    @Test
    public void run() throws Exception {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("xunfei.calls")))) {
            String[] parts = line.trim().split("\\s+", 2);
            if (parts[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + line.trim());
            if (parts[0].equals("wait")) {
                for (int second = Integer.parseInt(parts[1]); second > 0; second--) {
                    sleep(1000);
                    show();
                }
                continue;
            }
            Object reply = call(parts[0], parts.length > 1 ? arguments(parts[1]) : new Object[0]);
            show();
            if (reply != NO_REPLY) {
                System.out.println("  reply: " + (reply == NOT_IMPLEMENTED ? "notImplemented" : reply));
            }
        }
        plugin.onDetachedFromEngine(binding);
        System.out.println("detached; method channel handler: " + messenger.getMessageHandler("flutter_xunfei"));
    }

    private void show() {
        for (; eventsShown < events.size(); eventsShown++) {
            System.out.println("  event: " + events.get(eventsShown));
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The arguments as Dart sends them, key, value, ...: whole numbers arrive as Integer. */
    private static Object[] arguments(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        List<Object> arguments = new ArrayList<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            arguments.add(key);
            arguments.add(object.get(key));
        }
        return arguments.toArray();
    }
}
