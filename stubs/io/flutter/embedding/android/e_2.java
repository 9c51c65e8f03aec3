// Stand-in for the Flutter engine's activity, which is not part of this build. As the real host
// does, onCreate creates the engine and hands it to p(a_2), where the app sets up its channels.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.a_2;

public class e_2 extends Activity {
    private a_2 flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new a_2();
        p(flutterEngine);
    }

    /** Called once the engine exists; subclasses set up their channels here. */
    public void p(a_2 flutterEngine) {
    }

    /** The engine this activity runs, through which the Flutter side sends its calls. */
    public a_2 getFlutterEngine() {
        return flutterEngine;
    }
}
