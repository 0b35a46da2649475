/*
 * Stand-in for the Unity engine's player, which is not available here: a plain View with only the
 * members that UnityPlayerActivity calls. Each call and its arguments are written to
 * android.util.Log under the tag "Unity", so a run shows what reached the engine.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.view.View;

public class UnityPlayer extends View {
    public static final String TAG = "Unity";

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String objectName, String methodName, String message) {
        Log.i(TAG, "UnitySendMessage(" + objectName + ", " + methodName + ", " + message + ")");
    }

    public void quit() {
        Log.i(TAG, "quit()");
    }

    public void pause() {
        Log.i(TAG, "pause()");
    }

    public void resume() {
        Log.i(TAG, "resume()");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.i(TAG, "configurationChanged(" + newConfig + ")");
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "windowFocusChanged(" + hasFocus + ")");
    }

    public boolean injectEvent(InputEvent event) {
        Log.i(TAG, "injectEvent(" + event + ")");
        return true;
    }
}
