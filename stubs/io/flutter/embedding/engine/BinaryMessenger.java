// Stand-in for the Flutter engine's messenger: it keeps each channel's handler and hands it the
// calls that the Flutter side sends.
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

import r3.j_2;
import r3.k_2;

public class BinaryMessenger {
    private final Map<String, k_2.MethodCallHandler> handlers = new HashMap<>();

    public void setMethodCallHandler(String channel, k_2.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** Sends a call from the Flutter side on the named channel; the handler answers on reply. */
    public void send(String channel, j_2 call, k_2.d_2 reply) {
        handlers.get(channel).onMethodCall(call, reply);
    }
}
