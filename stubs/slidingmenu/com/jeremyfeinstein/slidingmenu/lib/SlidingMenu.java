/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no package
 * registry serves. Only what the app calls: a left menu behind the activity's content; showMenu
 * slides the content aside (leaving the behind offset visible), a tap on that strip slides it back.
 * Shadow, fade and touch-mode settings are accepted and not drawn.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private View content, menu;
	private int behindOffset;
	private boolean showing;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setFadeDegree(float degree) {
	}

	public void setOffsetFadeDegree(float degree) {
	}

	/** Moves the activity's content view into this layout, which takes its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		content = parent.getChildAt(0);
		parent.removeView(content);
		addView(content);
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutId) {
		menu = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.rightMargin = behindOffset;
		menu.setVisibility(View.INVISIBLE);
		addView(menu, 0, params);
	}

	public void showMenu() {
		showing = true;
		menu.setVisibility(View.VISIBLE);
		content.animate().translationX(getWidth() - behindOffset);
	}

	public void showContent() {
		showing = false;
		content.animate().translationX(0).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (!showing) {
					menu.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (showing && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() >= getWidth() - behindOffset) {
			showContent();
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
