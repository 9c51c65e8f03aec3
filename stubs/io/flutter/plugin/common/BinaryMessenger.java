// Stand-in for the Flutter engine's messenger: it keeps each channel's handler and hands it the
// calls that the Flutter side sends.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** Sends a call from the Flutter side on the named channel; the handler answers on reply. */
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        // Unknown channels throw here; Flutter's messenger gives them an empty reply.
        handlers.get(channel).onMethodCall(call, reply);
    }
}
