package com.example.earlylanguage.utils;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils {
	public static int dp2px(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	public static int sp2px(Context context, float sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics());
	}

	public static int px2sp(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
