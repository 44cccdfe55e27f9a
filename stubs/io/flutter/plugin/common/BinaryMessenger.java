// Stand-in for the Flutter engine's messenger: it keeps, by channel name, the handler that each
// channel set on it, so that the host reaches the plug-in under the names the plug-in registered.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();

    /** A null handler takes the channel's handler away. */
    public void setMessageHandler(String channel, Object handler) {
        handlers.put(channel, handler);
    }

    public Object getMessageHandler(String channel) {
        return handlers.get(channel);
    }
}
