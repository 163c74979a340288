// Stand-in for the Unity player activity: a plain solid-colour view takes the place of the engine's screen.
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a black view is shown here, while Unity's own activity hosts the UnityPlayer view
        // that runs the game.
        View screen = new View(this);
        screen.setBackgroundColor(Color.BLACK);
        setContentView(screen);
    }
}
