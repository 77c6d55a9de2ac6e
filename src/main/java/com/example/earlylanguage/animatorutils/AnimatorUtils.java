/*
 * Slides two views horizontally as a pair, using the context saved at construction to read
 * ScreenUtils.getScreenWidth. Each method starts two 300 ms translationX animators at the same
 * moment, and translationX2 runs the reverse of the moves in translationX.
 */
package com.example.earlylanguage.animatorutils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.example.earlylanguage.utils.ScreenUtils;

@SuppressLint({ "NewApi", "WrongConstant" })
public class AnimatorUtils {
	private Context context;
	public AnimatorUtils(Context context)
	{
		this.context=context;
	}

	/**
	 * 选项卡平移动画（选项式）
	 * @param v1
	 * @param v2
	 */
	public void translationX(View v1,View v2){
		// Integer half of the width sets the travel. For a width of 1080, v1 runs from -540 to 0
		// while v2 runs from 0 to 540.
		int width = ScreenUtils.getScreenWidth(context);
		ObjectAnimator mAnimatorX = ObjectAnimator.ofFloat(
				v1, "translationX", -(width / 2), 0);
		mAnimatorX.setRepeatMode(ValueAnimator.REVERSE);
		mAnimatorX.setDuration(300);
		mAnimatorX.start();

		ObjectAnimator mAnimatorTranslateX = ObjectAnimator.ofFloat(v2,
				"translationX", 0, width / 2);
		mAnimatorTranslateX.setRepeatMode(ValueAnimator.REVERSE);
		mAnimatorTranslateX.setDuration(300);
		mAnimatorTranslateX.start();
	}
	// Reverse of translationX: v1 moves out to -width/2 while v2 comes back from width/2 to 0.
	public void translationX2(View v1,View v2){
		int width = ScreenUtils.getScreenWidth(context);
		ObjectAnimator mAnimatorX = ObjectAnimator.ofFloat(
				v1, "translationX", 0, -(width / 2));
		mAnimatorX.setRepeatMode(ValueAnimator.REVERSE);
		mAnimatorX.setDuration(300);
		mAnimatorX.start();

		ObjectAnimator mAnimatorTranslateX = ObjectAnimator.ofFloat(v2,
				"translationX",width / 2, 0);
		mAnimatorTranslateX.setRepeatMode(ValueAnimator.REVERSE);
		mAnimatorTranslateX.setDuration(300);
		mAnimatorTranslateX.start();
	}
	
}
