// Stand-in for the Flutter engine's side for Dart code: it only gives the messenger.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {
    /**
     * Flutter's DartExecutor is itself a BinaryMessenger; here it only holds one.
     */
    private final BinaryMessenger messenger = new BinaryMessenger();

    public BinaryMessenger getBinaryMessenger() {
        return messenger;
    }
}
