// Stand-in for the Flutter engine's method call: the method's name in a, its arguments as a JSON
// object.
package r3;

import org.json.JSONObject;

public class j_2 {
    public final String a;
    private final JSONObject arguments;

    public j_2(String method, JSONObject arguments) {
        this.a = method;
        this.arguments = arguments;
    }

    /** The argument under key, or null when there is none. */
    @SuppressWarnings("unchecked")
    public <T> T a(String key) {
        return arguments == null ? null : (T) arguments.opt(key);
    }
}
