package com.aispermission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * Asks for a runtime permission by request code (9: storage). A request that is not granted at
 * once stays pending until verifyPermission, called from onResume after the system's dialog,
 * hands it its result.
 */
public class PermissionUtils {

	public interface OnRequestedPermissionListener {
		void onPermissionResult(int responsePermission, boolean isPermissionGranted);
	}

	private static int pendingCode;
	private static OnRequestedPermissionListener pendingListener;

	/** Code 9, the only one the app asks for: the storage permission the manifest declares. */
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	public static void requestPermission(Activity activity, int code, String rationale,
			OnRequestedPermissionListener listener) {
		if (activity.checkSelfPermission(STORAGE) == PackageManager.PERMISSION_GRANTED) {
			listener.onPermissionResult(code, true);
			return;
		}
		if (activity.shouldShowRequestPermissionRationale(STORAGE))
			Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show();
		pendingCode = code;
		pendingListener = listener;
		activity.requestPermissions(new String[] { STORAGE }, code);
	}

	public static void verifyPermission(Activity activity) {
		OnRequestedPermissionListener listener = pendingListener;
		if (listener == null)
			return;
		pendingListener = null;
		listener.onPermissionResult(pendingCode,
				activity.checkSelfPermission(STORAGE) == PackageManager.PERMISSION_GRANTED);
	}
}
