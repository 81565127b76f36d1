/*
 * Robolectric tests of CameraActivity, opened from AppActivity as the game does: preview and
 * overlay, dragging and pinch zoom within limits, camera switching, capture, saving on done, back,
 * and the gallery behind the storage permission. The camera shadow delivers its JPEG on the main
 * thread, so steps idle the main looper before checking.
 */
package org.cocos2dx.cpp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obnerix.helloweengirlpartymakeover.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
	private ActivityController<CameraActivity> controller;
	private CameraActivity activity;

	/**
	 * Writes a solid magenta PNG of the given size; the overlay and gallery tests here, and Start,
	 * use it as an input image.
	 */
	static File writePng(File file, int width, int height) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.MAGENTA);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** As the game does: AppActivity runs, Girl.png (100 x 200) may be written, the screen opens. */
	private void open(boolean girl, String fileName) throws Exception {
		Activity game = Robolectric.setupActivity(AppActivity.class);
		if (girl)
			writePng(new File(game.getFilesDir(), "Girl.png"), 100, 200);
		controller = Robolectric.buildActivity(CameraActivity.class,
				new Intent(game, CameraActivity.class).putExtra("fileName", fileName));
		// get() creates the activity without running onCreate, so the orientation set below is in
		// place before setup builds and lays out the screen.
		activity = controller.get();
		// As Android does, the manifest's screen orientation is applied.
		activity.setRequestedOrientation(activity.getPackageManager()
				.getActivityInfo(activity.getComponentName(), 0).screenOrientation);
		controller.setup();
	}

	private <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	private Bitmap bitmap(int id) {
		return ((BitmapDrawable) this.<ImageView>view(id).getDrawable()).getBitmap();
	}

	private CameraPreview preview() {
		return (CameraPreview) ((ViewGroup) this.<ViewGroup>view(R.id.lay_main).getChildAt(0)).getChildAt(0);
	}

	private void click(int id) {
		view(id).performClick();
		// Idling three seconds of main-looper time lets callbacks posted with a delay run before
		// the next check.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of idle plus a 10 ms real sleep, about five seconds, so work on other
		// threads can finish; then it fails if still not done.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The next picker started, past the system's permission requests. */
	private Intent picker() {
		Intent next;
		// Drains the started intents, skipping any that are not ACTION_PICK, and returns null once
		// none are left.
		while ((next = shadowOf(activity).getNextStartedActivity()) != null
				&& !Intent.ACTION_PICK.equals(next.getAction()))
			;
		return next;
	}

	@Test
	public void opensWithGirlOverCameraZeroPreview() throws Exception {
		open(true, "Photo.png");
		CameraPreview preview = preview();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// The test fires surfaceCreated itself, which hands the holder to camera 0 and starts its
		// preview.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(preview.getHolder());
		assertTrue(shadowOf(preview.mCamera).isPreviewing());
		View main = view(R.id.lay_main);
		assertTrue(preview.getWidth() >= main.getWidth() && preview.getHeight() >= main.getHeight());
		assertNotNull(bitmap(R.id.customImageView));

		new File(activity.getFilesDir(), "Girl.png").delete();
		open(false, "Photo.png");
		assertNull(bitmap(R.id.customImageView));
	}

	private static MotionEvent touch(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Touches the overlay and returns where its bitmap is drawn. */
	private RectF overlay(MotionEvent... events) {
		ImageView overlay = view(R.id.customImageView);
		for (MotionEvent event : events)
			overlay.dispatchTouchEvent(event);
		// 100 by 200 is Girl.png's size, so mapping it through the image matrix gives the
		// overlay's drawn bounds.
		RectF rect = new RectF(0, 0, 100, 200);
		overlay.getImageMatrix().mapRect(rect);
		return rect;
	}

	@Test
	public void overlayDragsAndZooms() throws Exception {
		open(true, "Photo.png");
		RectF fitted = overlay();
		// DOWN records (100,100); MOVE to (110,90) moves the image by +10,-10; UP ends the
		// gesture.
		RectF dragged = overlay(touch(MotionEvent.ACTION_DOWN, 100, 100), touch(MotionEvent.ACTION_MOVE, 110, 90),
				touch(MotionEvent.ACTION_UP, 110, 90));
		assertEquals(fitted.left + 10, dragged.left, 0.01);
		assertEquals(fitted.top - 10, dragged.top, 0.01);

		// The second finger's POINTER_DOWN restarts the gesture; the first two-finger MOVE only
		// records midpoint 160 and span 20; the next keeps midpoint 160 with span 200, asking zoom
		// 1 × 200/20 = 10, which is clamped to the max zoom, expected as 2.5 times the fitted
		// size.
		RectF zoomed = overlay(touch(MotionEvent.ACTION_DOWN, 150, 200),
				touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 150, 200, 170, 200),
				touch(MotionEvent.ACTION_MOVE, 150, 200, 170, 200), touch(MotionEvent.ACTION_MOVE, 60, 200, 260, 200));
		assertEquals(2.5f * fitted.width(), zoomed.width(), 0.01);
		// Span 10 after 200 asks 2.5 × 10/200 = 0.125, which is clamped to the min zoom, expected
		// as 0.45.
		assertEquals(0.45f * fitted.width(), overlay(touch(MotionEvent.ACTION_MOVE, 155, 200, 165, 200)).width(), 0.01);
	}

	@Test
	public void overlayKeepsHalfOfItselfInside() throws Exception {
		open(true, "Photo.png");
		// A drag of +4900,-5100 throws the image far right and up; keepInside pulls it back until
		// half its width is inside from the right edge and half its height from the top.
		RectF image = overlay(touch(MotionEvent.ACTION_DOWN, 100, 100), touch(MotionEvent.ACTION_MOVE, 5000, -5000));
		assertEquals(image.width() / 2, view(R.id.customImageView).getWidth() - image.left, 0.01);
		assertEquals(image.height() / 2, image.bottom, 0.01);
	}

	@Test
	public void switchCameraReleasesTheOldOne() throws Exception {
		open(true, "Photo.png");
		Camera first = preview().mCamera;
		click(R.id.ivSwitchCamera);
		// Switching opens camera 1 and releases camera 0, leaving one preview in the container;
		// switching again goes back to camera 0.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(first).isReleased());
		assertEquals(1, ((ViewGroup) preview().getParent()).getChildCount());
		click(R.id.ivSwitchCamera);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void captureShowsThePhotoRotatedForPortrait() throws Exception {
		open(true, "Photo.png");
		view(R.id.ivCapture).performClick();
		// Checked before idling: lay_capture_gallery stays visible until the posted picture
		// callback runs.
		assertEquals(View.VISIBLE, view(R.id.lay_capture_gallery).getVisibility());
		shadowOf(getMainLooper()).idle();
		// The photo is shown upright for the portrait screen: 960 wide by 1280 high.
		assertEquals(960, bitmap(R.id.ivForeGround).getWidth());
		assertEquals(1280, bitmap(R.id.ivForeGround).getHeight());
		assertEquals(View.VISIBLE, view(R.id.lay_done).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.lay_capture_gallery).getVisibility());
	}

	@Test
	public void doneSavesTheScreenAndTellsTheGame() throws Exception {
		// Runs once with a named file and once with an empty name, which saves as
		// Camera_Screen_Full_main.png instead.
		for (String fileName : new String[] { "Photo.png", "" }) {
			open(true, fileName);
			click(R.id.ivCapture);
			click(R.id.ivDone);
			await(activity::isFinishing);
			View main = view(R.id.lay_main);
			File saved = new File(activity.getFilesDir(), fileName.isEmpty() ? "Camera_Screen_Full_main.png" : fileName);
			Bitmap png = BitmapFactory.decodeStream(new FileInputStream(saved));
			// The saved screen is two thirds of lay_main on each side, rounded down by integer
			// division: 1080 wide gives 720.
			assertEquals(main.getWidth() * 2 / 3, png.getWidth());
			assertEquals(main.getHeight() * 2 / 3, png.getHeight());
		}
		File dcim = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				activity.getString(R.string.app_name));
		// Each save also leaves a copy in a DCIM folder named after the app, so two runs give two
		// files; a media-scanner broadcast goes out and the game is called back once per save.
		assertEquals(2, dcim.list().length);
		Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(2, ShadowLog.getLogsForTag("AndroidJNI").size());
		// No folder named none exists in the files dir, so this save fails; the screen still
		// finishes, with the toast.
		open(true, "none/Photo.png");
		click(R.id.ivCapture);
		click(R.id.ivDone);
		await(activity::isFinishing);
		assertEquals("device issue", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backClosesTheScreen() throws Exception {
		open(true, "Photo.png");
		click(R.id.ivBack);
		assertTrue(activity.isFinishing());
		open(true, "Photo.png");
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void galleryShowsThePickedImageAndNotACancelledOne() throws Exception {
		open(true, "Photo.png");
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		click(R.id.ivGallery);
		// A cancelled pick leaves the camera preview showing and the done row hidden.
		shadowOf(activity).receiveResult(picker(), Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, ((View) preview().getParent()).getVisibility());
		assertEquals(View.GONE, view(R.id.lay_done).getVisibility());

		click(R.id.ivGallery);
		Intent pick = picker();
		File picked = writePng(new File(activity.getCacheDir(), "picked.png"), 30, 40);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// Waits until the picked 30 by 40 image reaches the foreground; then the preview is hidden
		// and done shown.
		await(() -> this.<ImageView>view(R.id.ivForeGround).getDrawable() != null);
		assertEquals(View.GONE, ((View) preview().getParent()).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.lay_done).getVisibility());
	}

	@Test
	public void galleryWaitsForThePermissionAndItsAnswer() throws Exception {
		open(true, "Photo.png");
		click(R.id.ivGallery);
		// Without the permission, the gallery button requests it with code 9.
		assertEquals(9, shadowOf(activity).getLastRequestedPermission().requestCode);
		// Resuming hands the pending request its result; still denied, so no picker starts.
		controller.pause().resume();
		assertNull(picker());

		click(R.id.ivGallery);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		controller.pause().resume();
		assertNotNull(picker());
		// The earlier answer cleared the pending request, so another resume starts nothing.
		controller.pause().resume();
		assertNull(picker());
	}
}
