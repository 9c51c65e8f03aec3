// Stand-in for the Flutter engine's activity, which is not part of this build. As the real host
// does, onCreate creates the engine and hands it to configureFlutterEngine, where the app sets up
// its channels.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Flutter's activity, this runs no Dart code; calls arrive only through the
        // messenger's send.
        flutterEngine = new FlutterEngine();
        configureFlutterEngine(flutterEngine);
    }

    /** Called once the engine exists; subclasses set up their channels here. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /** The engine this activity runs, through which the Flutter side sends its calls. */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
