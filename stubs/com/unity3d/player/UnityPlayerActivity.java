/*
 * Stand-in for the Unity host activity that loads this plug-in; the real one comes with the Unity
 * engine. adjustValue hands its argument back unchanged: the hidden strings stay as written.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {

    public static String adjustValue(String value) {
        return value;
    }
}
