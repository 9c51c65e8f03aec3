// Stand-in for the Flutter engine's method call: the method's name and its arguments as a JSON
// object.
package io.flutter.plugin.common;

import org.json.JSONObject;

public class MethodCall {
    public final String method;
    private final JSONObject arguments;

    public MethodCall(String method, JSONObject arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument under key, or null when there is none. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // Only JSON object arguments here; Flutter's MethodCall also takes maps.
        return arguments == null ? null : (T) arguments.opt(key);
    }
}
