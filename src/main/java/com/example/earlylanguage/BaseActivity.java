/*
 * Shared base for the app's screens: onCreate strips the title bar, goes full screen, records
 * whether the screen is large and registers the activity with MyApplication so all screens can be
 * closed together. Subclasses get helpers for a re-login dialog, toasts, the stored token and
 * reading asset text files line by line.
 */
package com.example.earlylanguage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.example.earlylanguage.dialoginterface.DialogListener;
import com.example.earlylanguage.sharepreferences.SharePreUtils;
import com.example.earlylanguage.utils.ToastHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends Activity {
	private MyApplication application;
	/**
	 * True on large or extra-large screens; subclasses read it after super.onCreate to choose a
	 * landscape tablet layout or a phone layout.
	 */
	public boolean paidOrMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//判断设备是平板还是手机
		paidOrMobile = isTabletDevice(this);
		if(application == null){
			// The cast requires MyApplication to be the application class the app runs with.
			application = (MyApplication) getApplication();
		}
		addActivity();
	}

	public void addActivity() {
		application.addActivity(this);
	}

	public void removeALLActivity() {
		application.removeALLActivity();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	// 账号异常重复提醒
	public void showDialog(final DialogListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("账号异常");
		// Not cancelable, so the user has to pick one of the two buttons to leave the dialog.
		builder.setCancelable(false);
		builder.setMessage("您的账号在另一地登录或数字签名过期，是否重新登陆？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MyApplication maApplication = (MyApplication) getApplication();
				// 移除所有的activity
				maApplication.removeALLActivity();

				dialog.dismiss();
			}
		});
		builder.setPositiveButton("重新登陆", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With a null listener this button only closes the dialog.
				if(listener!=null){
					listener.sure();
				}
				dialog.dismiss();
			}

		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	//判断设备是平板还是手机
	private boolean isTabletDevice(Context context) { 
		// Masks out the screen size class and compares it: normal (2) gives false, while large (3)
		// and xlarge (4) give true.
		return (context.getResources().getConfiguration().screenLayout 
				& Configuration.SCREENLAYOUT_SIZE_MASK) 
				>= Configuration.SCREENLAYOUT_SIZE_LARGE; 
	} 
	
	public void showToast(String content){
		ToastHelper.show(this, content);
	}
	
	public String readToken(){
		return SharePreUtils.readToken2(this);
	}
	
	public List<String> readFile(Context context, String name) {
		List<String> list = null;
		try {
			// Created before the asset is opened, so on IOException the caller gets an empty or
			// partly filled list rather than null.
			list = new ArrayList<String>();
			InputStreamReader inputReader = new InputStreamReader(context.getAssets().open(
					name));
			BufferedReader br = new BufferedReader(inputReader);
			String str;
			while ((str = br.readLine()) != null) {
				list.add(str);
			}
			br.close();
			inputReader.close();
			return list;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
	
}
