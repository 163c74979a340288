// Stand-in for the Unity player engine: each message sent to the game's scripts is logged (tag "Unity").
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String obj, String method, String msg) {
        // Messages are only logged here, while Unity delivers each one to the named method on the
        // named GameObject in the running scene.
        Log.i("Unity", "UnitySendMessage " + obj + "." + method + ": " + msg);
    }
}
