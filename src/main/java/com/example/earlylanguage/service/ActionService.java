/*
 * Polls the server every five seconds with the stored token. The loop is driven by mHandler:
 * message 1401 sends a string request, and a reply arriving as 1000 schedules the next 1401 five
 * seconds later. So only one request is out at a time. A reply containing "ErrCode" ends the loop,
 * stops the service and shows a system dialog. A failed request (3001) is only logged and
 * schedules nothing.
 */
package com.example.earlylanguage.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.WindowManager;

import com.example.earlylanguage.MyApplication;
import com.example.earlylanguage.sharepreferences.SharePreUtils;
import com.example.earlylanguage.staticstate.StaticConst;
import com.example.earlylanguage.utils.HandlerUtils;
import com.example.earlylanguage.utils.L;
import com.example.earlylanguage.utils.VolleyHttpclient;

/**
 * 实时请求信息
 */
public class ActionService extends Service implements HandlerUtils.OnReceiveMessageListener{
	private String token = null;
	private String url = "https://api.rehab.example/software/record?token=";
	private VolleyHttpclient volley;
	private boolean destroyed = false;
	@Override
	public IBinder onBind(Intent arg0) {
		// Started only; binding returns no interface.
		return null;
	}
	/**
	 * A holder separate from volley.handler, but both deliver to handlerMessage; this one carries
	 * the 1401 timer.
	 */
	private Handler mHandler = new HandlerUtils.HandlerHolder(this);
	@Override
	public void onCreate() {
		super.onCreate();
		//读取token
		token = SharePreUtils.readToken2(ActionService.this);
		volley = new VolleyHttpclient(ActionService.this);
		volley.handler = new HandlerUtils.HandlerHolder(this);
		// Replaces the URL from the field initialiser, so every poll goes to
		// StaticConst.USERINFOURL with the token.
		url = StaticConst.USERINFOURL+token;
		L.d("TAG", "版本号="+getVersionName());
		mHandler.sendEmptyMessageDelayed(1401, 5000);
	}
	@Override
	public void onDestroy() {
		L.d("TAG", "就这么结束了吗");
		mHandler.removeMessages(1401);
		// a reply still in flight must not start the poll again
		destroyed = true;
		super.onDestroy();
	}
	/**  
     * 返回当前程序版本名  
     */  
    private String getVersionName() {    
        PackageManager packageManager = getPackageManager();    
        PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        // Null when the package lookup fails; the value is used only in the log line.
        return packInfo!=null?packInfo.versionName:null;    
    }
	@Override
	public void handlerMessage(Message msg) {
		if (msg.what==1000) {
			String result = msg.obj.toString();
			L.d("TAG", "result="+msg.obj.toString());
			if (result.contains("ErrCode")) {
				//显示账号异常对话框
				final MyApplication maApplication = (MyApplication) getApplication();
				Intent intent = new Intent(maApplication.getBaseContext(),ActionService.class);
				MyApplication.getActivity().stopService(intent);
				// Removing the pending 1401 here stops the next poll even before onDestroy runs.
				mHandler.removeMessages(1401);
				// The builder gets the application's base context rather than an activity, so the
				// window type is set to TYPE_SYSTEM_ALERT before show.
				AlertDialog.Builder builder = new AlertDialog.Builder(maApplication.getBaseContext());
				builder.setTitle("账号异常");
				builder.setCancelable(false);//不能点击外边关闭
				builder.setMessage("您的账号在另一地登录！");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming finishes the current activity and then calls
						// removeALLActivity on the application.
						dialog.dismiss();
						MyApplication.getActivity().finish();
						maApplication.removeALLActivity();
					}
				});
				final AlertDialog mDialog = builder.create();
				mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				mDialog.show();
			}else if (!destroyed) {
				mHandler.sendEmptyMessageDelayed(1401, 5000);
			}
		}else if (msg.what==3001) {
			// A failed request schedules nothing, so polling stops until the service is created
			// again.
			L.d("TAG", "请求失败");
		}else if (msg.what==1401) {
			L.d("TAG", "我又请求了");
			volley.getStringVolley(url);
		}
	}
}
