/*
 * Stand-in for the bridge to the game's native code: the game is told that the camera screen
 * saved its picture. Here the call is only logged.
 */
package com.atmarkplant.cocos2dx.jni;

import android.util.Log;

public class AndroidJNI {
	public static void CamaraCallback() {
		Log.i("AndroidJNI", "CamaraCallback");
	}
}
