/*
 * Checks runtime permissions for an Activity and, when one is missing, asks the user for it
 * through ActivityCompat. Each method checks a single permission. On denial it requests a group
 * from the static arrays below. The user's answer arrives later through the Activity's
 * permission-result callback, not through these return values. Below API 19 every method skips the
 * check, and the Boolean methods then report false.
 */
package com.example.earlylanguage.permiss;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class RequestPermiss {
	// Storage Permissions
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	/**
	 * verifyPermissions requests this whole array even though it checks only write access.
	 */
	private static String[] PERMISSIONS_STORAGE = {
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.CAMERA",
			"android.permission.RECORD_AUDIO"};
	private static String[] PERMISSIONS_STORAGE1 = {
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE"};
	private static String[] PERMISSIONS_CAMERA = {
			"android.permission.CAMERA"};
	private static String[] PERMISSIONS_RECORD_AUDIO = {
			"android.permission.RECORD_AUDIO"};


	/**
	 * Checks write-storage access and, if it is missing, requests all four permissions at once. It
	 * returns nothing, so the caller cannot learn whether access is already granted.
	 */
	public static void verifyPermissions(Activity activity) {
		// Check if we have write permission
		boolean flag = true;
		// 检查SDK版本是否不低于19
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			flag = false;
		}
		if (flag) {
			try {


				int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");

				if (permission != PackageManager.PERMISSION_GRANTED) {
					// We don't have permission so prompt the user
					ActivityCompat.requestPermissions(
							activity,
							PERMISSIONS_STORAGE,
							REQUEST_EXTERNAL_STORAGE
					);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns true only when camera access is already granted. A fresh request, an exception or
	 * API below 19 all give false, so a first call returns false even if the user then allows
	 * access.
	 */
	public static Boolean verifyCameraPermissions(Activity activity) {
		// Check if we have camera permission
		boolean flag = true;
		// 检查SDK版本是否不低于19
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			flag = false;
		}
		if (flag) {
			try {


				int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.CAMERA");

				if (permission != PackageManager.PERMISSION_GRANTED) {
					// We don't have permission so prompt the user
					ActivityCompat.requestPermissions(
							activity,
							PERMISSIONS_CAMERA,
							REQUEST_EXTERNAL_STORAGE
					);
				} else {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Same pattern as verifyCameraPermissions, for audio recording.
	 */
	public static Boolean verifyLuyinPermissions(Activity activity) {
		// Check if we have record audio permission
		boolean flag = true;
		// 检查SDK版本是否不低于19
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			flag = false;
		}
		if (flag) {
			try {


				int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO");

				if (permission != PackageManager.PERMISSION_GRANTED) {
					// We don't have permission so prompt the user
					ActivityCompat.requestPermissions(
							activity,
							PERMISSIONS_RECORD_AUDIO,
							REQUEST_EXTERNAL_STORAGE
					);
				} else {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Checks write access but requests both storage permissions. Returns true only when write
	 * access is already granted.
	 */
	public static Boolean verifyStorgePermissions(Activity activity) {
		// Check if we have write permission
		boolean flag = true;
		// 检查SDK版本是否不低于19
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			flag = false;
		}
		if (flag) {
			try {


				int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");

				if (permission != PackageManager.PERMISSION_GRANTED) {
					// We don't have permission so prompt the user
					ActivityCompat.requestPermissions(
							activity,
							PERMISSIONS_STORAGE1,
							REQUEST_EXTERNAL_STORAGE
					);
				} else {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
