/*
 * Shows short toasts through one shared Toast, so a new message replaces the current text instead
 * of queueing. Null contexts and empty messages are ignored.
 */
package com.example.earlylanguage.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastHelper {
	private static Toast toast;
	
	public static void show(Context ctx, String message) {
		if (ctx == null || TextUtils.isEmpty(message)) {
			return;
		}
		if (toast == null) {
			// The first call fixes the context that the shared toast keeps for every later
			// message.
			toast = Toast.makeText(ctx, message, Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
		}
		toast.show();
	}
	
	
	
	public static void hide() {
		if (toast != null) {
			toast.cancel();
		}
	}
}
