/*
 * Hosts the game: when created it sets up the shared image loader, and each back press shows an
 * exit dialog filled with the app's title, message and button strings.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obnerix.dialog.AISExitAlertDialog2;
import com.obnerix.helloweengirlpartymakeover.R;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
	private AISExitAlertDialog2 exitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ImageLoader keeps the first configuration and ignores later ones.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
	}

	@Override
	public void onBackPressed() {
		// The dialog is built on the first back press and kept, so every later press shows the
		// same instance again.
		if (exitDialog == null)
			exitDialog = new AISExitAlertDialog2(this);
		exitDialog.showDialog(getString(R.string.exit_title), getString(R.string.exit_desc),
				getString(R.string.exit_ok), getString(R.string.exit_cancel));
	}
}
