package com.example.earlylanguage.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A wrap-content popup around the given view; a touch outside it or back closes it.
 */
public class PopupWindowFactory {
	private PopupWindow mPop;

	public PopupWindowFactory(Context context, View view) {
		mPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPop.setOutsideTouchable(true);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		mPop.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		mPop.dismiss();
	}
}
