package com.example.earlylanguage.utils;

import android.util.Log;

public class L {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
