// Stand-in for Unity's own UnityPlayerActivity, which the Unity player brings at run time.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty, unlike Unity's, which creates and runs the player.
 */
public class UnityPlayerActivity extends Activity {
}
