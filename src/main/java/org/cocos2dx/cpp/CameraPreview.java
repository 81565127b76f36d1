package org.cocos2dx.cpp;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the live preview of one camera. NoBlank scales the preview to cover its parent, so no
 * blank band shows; what overflows the parent is cropped.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	public enum LayoutMode {
		NoBlank
	}

	public Camera mCamera;
	private final int mDisplayOrientation;

	public CameraPreview(Activity activity, int cameraId, LayoutMode mode) {
		super(activity);
		mCamera = Camera.open(cameraId);

		// The preview turns with the screen, so it stands upright in the activity's orientation.
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = 90 * activity.getWindowManager().getDefaultDisplay().getRotation();
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
			mDisplayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
		else
			mDisplayOrientation = (info.orientation - degrees + 360) % 360;
		mCamera.setDisplayOrientation(mDisplayOrientation);
		getHolder().addCallback(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		Camera.Size size = mCamera.getParameters().getPreviewSize();
		boolean turned = mDisplayOrientation % 180 != 0;
		float previewWidth = turned ? size.height : size.width;
		float previewHeight = turned ? size.width : size.height;
		float scale = Math.max(parentWidth / previewWidth, parentHeight / previewHeight);
		int width = Math.round(previewWidth * scale), height = Math.round(previewHeight * scale);
		setMeasuredDimension(width, height);
		// Centred on the parent, so the overflow is cropped evenly on both sides.
		setTranslationX((parentWidth - width) / 2f);
		setTranslationY((parentHeight - height) / 2f);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e("CameraPreview", "Preview failed", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void stop() {
		mCamera.stopPreview();
		mCamera.release();
	}
}
