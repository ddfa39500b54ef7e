// Stand-in for Unity's own UnityPlayer, which the Unity player brings at run time; not rebuilt here.
// It writes each message to the log under the tag "Unity" as "gameObject.method: message".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    /**
     * Only logs; Unity delivers the message to that GameObject's method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
