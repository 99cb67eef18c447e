// Stand-in for the Unity engine's activity, which is not rebuilt here: a plain Activity, so that
// MainActivity can be started by the host without the engine.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
