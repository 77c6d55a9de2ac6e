package com.example.earlylanguage;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {
	private List<Activity> activities = new ArrayList<Activity>();
	// 当前在前台的activity
	private static Activity current;

	@Override
	public void onCreate() {
		super.onCreate();
		Fresco.initialize(this);
		registerActivityLifecycleCallbacks(this);
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	// 关闭所有已登记的activity
	public void removeALLActivity() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

	public static Activity getActivity() {
		return current;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		current = activity;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		current = activity;
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		activities.remove(activity);
		if (current == activity) {
			current = null;
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
