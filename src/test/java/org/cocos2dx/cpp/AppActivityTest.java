/*
 * Robolectric tests of AppActivity: the manifest's launcher must start it with the image loader
 * ready, and the back key must show the exit dialog with the string resources, close it on cancel
 * or back, size it to the display when the full-size flag is set, and finish the activity shortly
 * after OK.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnerix.dialog.AISExitAlertDialog2;
import com.obnerix.dialog.AISNewDialog2;

import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	/**
	 * The flag is static, so it is reset after each test; otherwise a full-size dialog would carry
	 * over into later tests in the same run.
	 */
	@After
	public void normalSize() {
		AISNewDialog2.isExitPopupFullSize = false;
	}

	@Test
	public void launcherStartsAppActivityWithImageLoaderReady() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
		AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
		// Cocos2dxActivity.onCreate stores the running activity in me, so this proves
		// super.onCreate ran.
		assertSame(activity, Cocos2dxActivity.me);
		assertTrue(ImageLoader.getInstance().isInited());
	}

	private static String text(AISExitAlertDialog2 dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void backKeyShowsTheExitDialog() {
		AppActivity activity = Robolectric.setupActivity(AppActivity.class);
		activity.onBackPressed();
		AISExitAlertDialog2 dialog = (AISExitAlertDialog2) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.exit_title), text(dialog, R.id.alertTitle));
		assertEquals(activity.getString(R.string.exit_desc), text(dialog, R.id.alertDesc));
		assertEquals(activity.getString(R.string.exit_ok), text(dialog, R.id.alertOk));
		assertEquals(activity.getString(R.string.exit_cancel), text(dialog, R.id.alertCancel));
		// Asking a dialog that is already showing to show again returns false.
		assertFalse(dialog.showDialog("a", "b", "c", "d"));

		dialog.findViewById(R.id.alertCancel).performClick();
		assertFalse(dialog.isShowing());
		// The same dialog object shows again, since the activity keeps and reuses it.
		activity.onBackPressed();
		assertTrue(dialog.isShowing());
		dialog.onBackPressed();
		assertFalse(dialog.isShowing());

		// Set before the next back press, so the dialog shown by that press is the one checked
		// against the display size.
		AISNewDialog2.isExitPopupFullSize = true;
		activity.onBackPressed();
		DisplayMetrics display = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(display);
		assertEquals(display.widthPixels, dialog.getWindow().getAttributes().width);
		assertEquals(display.heightPixels, dialog.getWindow().getAttributes().height);
		dialog.findViewById(R.id.alertOk).performClick();
		assertFalse(dialog.isShowing());
		// OK hides the dialog at once, but the finish comes later: not finishing 599 ms after the
		// click, finishing at 600 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(599));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(activity.isFinishing());
	}
}
