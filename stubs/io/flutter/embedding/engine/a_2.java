// Stand-in for the Flutter engine, which is not part of this build: it only carries the messenger
// that method channels are built on.
package io.flutter.embedding.engine;

public class a_2 {
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor i() {
        return dartExecutor;
    }

    /** The engine's side for Dart code; j() gives its messenger. */
    public static class DartExecutor {
        private final BinaryMessenger messenger = new BinaryMessenger();

        public BinaryMessenger j() {
            return messenger;
        }
    }
}
