/*
 * Stand-in for the cocos2d-x engine's activity, which hosts the game's GL view and native code.
 * It only keeps the running activity in me, as the engine does.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	public static Cocos2dxActivity me;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
	}
}
