/*
 * A camera screen that photographs or picks an image behind an overlay picture and saves the
 * composite. onResume builds a CameraPreview inside mLayout, which sits at the bottom of lay_main,
 * and onPause stops and removes it, so the preview exists only between those calls. A capture goes
 * through takePicture to jpegCallback, which decodes and rotates the frame into ivForeGround, and
 * a gallery pick (after storage permission) loads into the same view. Done runs SaveImage, which
 * draws lay_main into a bitmap, writes a reduced PNG to internal storage, copies it to a DCIM
 * folder, calls the native callback and finishes.
 */
package org.cocos2dx.cpp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ais.customviews.GestureImageview;
import com.aispermission.PermissionUtils;
import com.atmarkplant.cocos2dx.jni.AndroidJNI;
import com.obnerix.helloweengirlpartymakeover.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.cocos2dx.lib.AISMultiLanguage;
import org.cocos2dx.lib.Cocos2dxActivity;

public class CameraActivity extends Activity implements View.OnClickListener {
	private RelativeLayout mLayout;
	private CameraPreview mPreview;
	/**
	 * Toggled between 0 and 1 by SwitchCamera; getRotatedBitmap mirrors pictures from any ID other
	 * than 0.
	 */
	private int mCameraID = 0;
	ImageView ivCam1, ivCam2, ivCam3, ivForeGround;
	GestureImageview customImageView;

	ImageView ivBack, ivSwitchCamera, ivGallery, ivDone,
			ivCapture;
	LinearLayout lay_back_switch, lay_capture_gallery, lay_done;
	RelativeLayout lay_main, lay_image;

	/**
	 * Request code for the gallery pick, matched again in onActivityResult.
	 */
	private int REQUEST_GALLERY = 6666;
	int customIvX, customIvY, customIvWidth, customIvHeight;

	/**
	 * fileName comes from the "fileName" intent extra and names the saved PNG; SaveImage falls
	 * back to a fixed name when it is null or empty.
	 */
	private String fileName, babyImageFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);

		DefineViews();
		SetOnClickListenerViews();

	}

	private void DefineViews() {

		// linearLayouts init's
		lay_done = findViewById(R.id.lay_done);
		lay_back_switch = findViewById(R.id.lay_back_switch);
		lay_capture_gallery = findViewById(R.id.lay_capture_gallery);

		lay_main = findViewById(R.id.lay_main);
		lay_image = findViewById(R.id.lay_image);

		// ImageViews init's
		ivCapture = findViewById(R.id.ivCapture);
		ivSwitchCamera = findViewById(R.id.ivSwitchCamera);
		ivBack = findViewById(R.id.ivBack);
		ivGallery = findViewById(R.id.ivGallery);
		ivDone = findViewById(R.id.ivDone);
		ivCam1 = findViewById(R.id.ivCam1);
		ivCam2 = findViewById(R.id.ivCam2);
		ivCam3 = findViewById(R.id.ivCam3);

		// ImageViews init's
		customImageView = findViewById(R.id.customImageView);

		// The overlay can be zoomed between 0.45x and 2.5x; it starts cleared and gets Girl.png at
		// the end of this method.
		customImageView.setMinZoom(0.45f);
		customImageView.setMaxZoom(2.5f);
		customImageView.setValidationRatio(0.5f);
		customImageView.setVisibility(View.VISIBLE);
		customImageView.setImageBitmap(null, false);

		// mLayout goes in at index 0 of lay_main, below the other children, and every
		// CameraPreview is added into it.
		mLayout = new RelativeLayout(this);
		lay_main.addView(mLayout, 0);

		ivForeGround = findViewById(R.id.ivForeGround);

		fileName = getIntent().getStringExtra("fileName");
		getIntent().getIntExtra("foreground", 0);

		File f = new File(getFilesDir(), "Girl.png");
		Bitmap bmp = ImageLoader.getInstance().loadImageSync("file://"+f.getAbsolutePath());
		customImageView.setImageBitmap(bmp, true);
		
	}

	private void SetOnClickListenerViews() {

		ivCapture.setOnClickListener(this);
		ivGallery.setOnClickListener(this);
		ivSwitchCamera.setOnClickListener(this);
		ivBack.setOnClickListener(this);

		ivDone.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(final View v) {
		// Each clicked view stays disabled for 3000 ms, so a quick second tap on Done cannot start
		// a second SaveImage.
		v.setEnabled(false);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setEnabled(true);
			}
		}, 3000);

		switch (v.getId()) {
		case R.id.ivBack:
			Back();
			break;
		case R.id.ivSwitchCamera:
			SwitchCamera();
			break;
		case R.id.ivGallery:
			// Request code 9 is checked again in the callback, and Gallery opens only when that
			// request is granted.
			PermissionUtils.requestPermission(CameraActivity.this,
					9,
					AISMultiLanguage.getInstance(Cocos2dxActivity.me)
							.getStorageRationaleMessage(),
					new PermissionUtils.OnRequestedPermissionListener() {
						@Override
						public void onPermissionResult(int responsePermission,
								boolean isPermissionGranted) {
							if (9 == responsePermission
									&& isPermissionGranted) {
								Gallery();
							}
						}
					});
			break;
		case R.id.ivCapture:
			customIvX = v.getLeft();
			customIvY = v.getTop();
			customIvWidth = v.getWidth();
			customIvHeight = v.getHeight();

			lay_capture_gallery.setVisibility(View.INVISIBLE);
			// takePicture returns before the picture arrives; the final visibility of these
			// controls is set later by jpegCallback.
			Capture();
			lay_capture_gallery.setVisibility(View.VISIBLE);
			break;
		case R.id.ivDone:
			// The controls are hidden before SaveImage starts, because its onPreExecute draws
			// lay_main into the saved bitmap.
			lay_capture_gallery.setVisibility(View.INVISIBLE);
			new SaveImage().execute();
			break;
		}
	}


	private void Retake() {
		mLayout.setVisibility(View.VISIBLE);
		ivForeGround.setVisibility(View.GONE);
		ivSwitchCamera.setVisibility(View.VISIBLE);
		lay_capture_gallery.setVisibility(View.VISIBLE);
		ivGallery.setVisibility(View.VISIBLE);
		lay_done.setVisibility(View.GONE);
		ivDone.setVisibility(View.INVISIBLE);

		ivSwitchCamera.setVisibility(View.VISIBLE);
		ivCapture.setVisibility(View.VISIBLE);
		ivGallery.setVisibility(View.VISIBLE);

		ivDone.setVisibility(View.INVISIBLE);
		customImageView.setVisibility(View.VISIBLE);

		// Calling onPause and then onResume stops and removes the current preview and builds a new
		// one.
		onPause();
		onResume();
	}

	private void Gallery() {
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, REQUEST_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The picked image is shown in ivForeGround by ImageLoader, which loads it asynchronously,
		// while the live preview is hidden and the Done controls shown.
		if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			mLayout.setVisibility(View.GONE);

			customImageView.bringToFront();
			customImageView.setVisibility(View.VISIBLE);

			lay_capture_gallery.setVisibility(View.VISIBLE);
			lay_done.setVisibility(View.VISIBLE);

			ivSwitchCamera.setVisibility(View.INVISIBLE);
			ivCapture.setVisibility(View.INVISIBLE);
			ivGallery.setVisibility(View.VISIBLE);
			ivDone.setVisibility(View.VISIBLE);
			ivCam1.setVisibility(View.GONE);
			ivCam2.setVisibility(View.GONE);
			ivCam3.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(uri.toString(), ivForeGround);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
				}
			}, 1000);
		}

	}

	private void Back() {
		this.finish();
	}

	/**
	 * Empty shutter and raw callbacks are passed to takePicture; only jpegCallback handles the
	 * result.
	 */
	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {
		}
	};

	/** Handles data for raw picture */
	Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			Log.e("Data", data.length + "");
			// The JPEG bytes are decoded, then rotated or mirrored for the current camera before
			// being shown in place of the live preview.
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

			bitmap = getRotatedBitmap(mCameraID, bitmap);
			mLayout.setVisibility(View.GONE);

			ivForeGround.setImageBitmap(bitmap);
			ivForeGround.setVisibility(View.VISIBLE);

			customImageView.bringToFront();
			customImageView.setVisibility(View.VISIBLE);

			ivSwitchCamera.setVisibility(View.INVISIBLE);
			lay_capture_gallery.setVisibility(View.INVISIBLE);
			ivGallery.setVisibility(View.VISIBLE);
			lay_done.setVisibility(View.VISIBLE);
			ivDone.setVisibility(View.VISIBLE);
			ivCam1.setVisibility(View.GONE);
			ivCam2.setVisibility(View.GONE);
			ivCam3.setVisibility(View.GONE);
			ivCapture.setVisibility(View.INVISIBLE);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

				}
			}, 300);

		}
	};

	/**
	 * Runs in three stages: onPreExecute draws the screen on the UI thread, doInBackground writes
	 * and copies the file, and onPostExecute notifies native code and closes the Activity.
	 */
	public class SaveImage extends AsyncTask<Void, Void, Void> {
		File file;
		Bitmap bitmap = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ivBack.setVisibility(View.INVISIBLE);
			ivDone.setVisibility(View.INVISIBLE);
			ivGallery.setVisibility(View.INVISIBLE);
			// The view is drawn here rather than in doInBackground because views must be drawn on
			// the UI thread.
			bitmap = getBitmapFromView(lay_main);
			if (bitmap == null) {
				Log.e("NUl Bitmap", "");
			}
		}

		protected Void doInBackground(Void... unused) {
			String fname;
			if(fileName!=null&&!fileName.isEmpty()){
				 fname = fileName;
				Log.e("Fail", fname);
			}else {
				 fname = "Camera_Screen_Full_main.png";
				Log.e("Faillll", fname);
			}
            file = new File(getFilesDir(), fname);
			// Any earlier file with the same name is deleted first, so the file exists afterwards
			// only if this write created it.
			if (file.exists())
				file.delete();
			try (FileOutputStream out = new FileOutputStream(file)) {
				// The bitmap is reduced to two thirds with integer division, e.g. 1080x1920
				// becomes 720x1280, before PNG compression.
				bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()*2/3, bitmap.getHeight()*2/3, false);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				
				// The copy goes to DCIM/<app_name>/<app_name><current millis>.png, so each save
				// gets a new name.
				File dest=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), getString(R.string.app_name));
				dest.mkdirs();
				File destfile=new File(dest, getString(R.string.app_name)+""+System.currentTimeMillis()+".png");
				copyFile(file, destfile);
	            out.flush();
				out.close();
	
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (file.exists())
				Log.e("Camera save", file.getAbsolutePath());
			else
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getBaseContext(), "device issue",
								Toast.LENGTH_SHORT).show();
					}
				});
			return null;
		}

		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			AndroidJNI.CamaraCallback();
			CameraActivity.this.finish();
		}
	}

	private void Capture() {
		// Depends on mPreview, and its camera, existing, which holds between onResume and onPause.
		mPreview.mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
	}

	Bitmap bitmap;

	private void SwitchCamera() {
		// The current preview is stopped and removed before the ID flips, then a preview for the
		// other camera is built.
		onPause();
		if (mCameraID == 0) {
			mCameraID = 1;
		} else if (mCameraID == 1) {
			mCameraID = 0;
		}
		createCameraPreview();
	}

	@Override
	protected void onResume() {
		super.onResume();
		createCameraPreview();
		PermissionUtils.verifyPermission(CameraActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// mPreview is set to null after removal; createCameraPreview in onResume builds a fresh
		// one.
		mPreview.stop();
		mLayout.removeView(mPreview);
		mPreview = null;
	}

	private void createCameraPreview() {
		// The preview is created for the current mCameraID and inserted at index 0 of mLayout.
		mPreview = new CameraPreview(this, mCameraID,
				CameraPreview.LayoutMode.NoBlank);
		RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLayout.addView(mPreview, 0, previewLayoutParams);

	}

	/**
	 * For camera 0 the image is rotated 90 degrees only when the requested orientation is
	 * portrait. For other cameras a vertical flip (scale 1, -1) is added and the rotation is 90
	 * for portrait or 180 for landscape, so a 640x480 frame in portrait comes out 480x640 and
	 * mirrored.
	 */
	private Bitmap getRotatedBitmap(int cameraID, Bitmap bitmap) {

		Bitmap rotatedBitmap = null;

		Matrix m = new Matrix();

		if (cameraID == 0) {
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				m.preRotate(90);
			rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), m, true);
		} else {

			m.preScale(1, -1);
			m.postTranslate(bitmap.getWidth(), 0);

			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				m.preRotate(90);
			else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				m.preRotate(180);
			rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), m, true);
		}
		return rotatedBitmap;
	}

	/**
	 * Draws the view at its current size into a new ARGB_8888 bitmap; the view must already be
	 * laid out, since createBitmap rejects a zero width or height.
	 */
	public Bitmap getBitmapFromView(View view) {

		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
				view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);

		view.draw(canvas);
		return returnedBitmap;
	}

	@Override
	public void onBackPressed() {
		Back();
	}
	
	/**
	 * Copies the file in 1 KB chunks, then broadcasts a media-scanner intent for the destination
	 * so the copy is indexed by the device's media store.
	 */
	public void copyFile(File sourceFile,File destinationFile) throws IOException{
		  try (InputStream in = new FileInputStream(sourceFile);
		     OutputStream out = new FileOutputStream(destinationFile)) {
		     // Transfer bytes from in to out
		     byte[] buf = new byte[1024];
		     int len;
		     while ((len = in.read(buf)) > 0) {
		         out.write(buf, 0, len);
		     }
		     in.close();
		     out.close();
		  }
		   
		     Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); 
		    Uri contentUri = Uri.fromFile(destinationFile);
		     mediaScanIntent.setData(contentUri);
		     sendBroadcast(mediaScanIntent); 
	 }
}
