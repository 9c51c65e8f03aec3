// Stand-in for the Flutter engine's method channel: a named channel on a messenger, whose handler
// answers each call through a d_2.
package r3;

import io.flutter.embedding.engine.BinaryMessenger;

public class k_2 {
    private final BinaryMessenger messenger;
    private final String name;

    public k_2(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void e(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(j_2 call, d_2 result);
    }

    /** The reply to one call: a(result) on success, c(code, message, details) on error. */
    public interface d_2 {
        void a(Object result);

        void c(String errorCode, String errorMessage, Object errorDetails);
    }
}
