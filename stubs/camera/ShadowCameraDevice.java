/*
 * Stand-in for the camera device under Robolectric: camera 0 faces back and 1 front, and
 * takePicture returns first and then, as a camera does, delivers on the main thread a real JPEG
 * of the picture size in the camera's parameters. Named in robolectric.properties.
 */
package camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {
	@RealObject
	private Camera camera;

	@Implementation
	protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
		info.facing = cameraId == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK
				: Camera.CameraInfo.CAMERA_FACING_FRONT;
		info.orientation = cameraId == 0 ? 90 : 270;
	}

	@Implementation
	protected void takePicture(final Camera.ShutterCallback shutter,
			final Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Camera.Size size = camera.getParameters().getPictureSize();
				Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
				picture.eraseColor(Color.DKGRAY);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
				if (shutter != null)
					shutter.onShutter();
				if (raw != null)
					raw.onPictureTaken(null, camera);
				if (jpeg != null)
					jpeg.onPictureTaken(out.toByteArray(), camera);
			}
		});
	}
}
