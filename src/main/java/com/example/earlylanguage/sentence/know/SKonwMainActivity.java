/*
 * Loads the account's picture-word recognition records and lists them. onCreate appends the stored
 * token to the request address and starts a JSON-array request through VolleyHttpclient. It also
 * gives that client a HandlerHolder, so the reply returns to handlerMessage here. A reply with
 * code 6000 becomes sorted StudyWord entries bound to SKShowListAda. Any other reply leads to a
 * login prompt or a network toast.
 */
package com.example.earlylanguage.sentence.know;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.HomePageActivity;
import com.example.earlylanguage.R;
import com.example.earlylanguage.TestActivity;
import com.example.earlylanguage.adapter.SKShowListAda;
import com.example.earlylanguage.dialoginterface.DialogListener;
import com.example.earlylanguage.entity.StudyWord;
import com.example.earlylanguage.login.LoginActivity;
import com.example.earlylanguage.utils.HandlerUtils;
import com.example.earlylanguage.utils.SplitStringUtil;
import com.example.earlylanguage.utils.ToastHelper;
import com.example.earlylanguage.utils.VolleyHttpclient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认图象识词列表
 * @Class Name SKonwMainActivity
 */
public class SKonwMainActivity extends BaseActivity implements HandlerUtils.OnReceiveMessageListener {
	/** 上下文对象*/
	private Context context;
	/** 认图象识词列表类别*/
	private ListView listView;
	/** 进度条*/
	private ProgressBar pb;
	/** 异步通讯类对象*/
	private VolleyHttpclient volley;
	/** 存储帐号登录信息的token*/
	private String token="";
	/** 存储帐号登录信息的pid*/
	private String pid="";
	/** 认图象识词列表请求接口*/
	private String url="http://api.service.example/prescription/l4sentencecognitionrecord?token=";
	/** 认图象识词列表*/
	private  List<StudyWord> list=new ArrayList<StudyWord>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// paidOrMobile, inherited from BaseActivity, picks one of two layouts, so both must
		// provide every id looked up below.
		if(paidOrMobile){
			setContentView(R.layout.termslearn_activity);
		}else{
			setContentView(R.layout.mbtermslearn_activity);
		}
		pb=(ProgressBar) findViewById(R.id.progress);
		context=this;
		ImageView imageView=(ImageView) findViewById(R.id.tittle_img);
		imageView.setImageResource(R.mipmap.sknowtittle);
		volley=new VolleyHttpclient(context);
		token=readToken();
		url+=token;
		volley.jsonArrayVolley(url);
		
		volley.handler=new HandlerUtils.HandlerHolder(this);
		listView=(ListView) findViewById(R.id.listshow);
		//返回按钮实现
		ImageView backImageView=(ImageView) findViewById(R.id.img_back);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		//退出实现
		ImageView closeImageView=(ImageView) findViewById(R.id.img_close);
		// Both branches open a new screen and finish this one, so pressing back there does not
		// return here.
		closeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(paidOrMobile){
					Intent intent =new Intent(context, HomePageActivity.class);
					startActivity(intent);
					finish();
				}else{
					Intent intent =new Intent(context, TestActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	/**
	 * 将JsonArray转化为list记录列表
	 * @param jsonArray
	 */
	private void josnArrayToInitials(JSONArray jsonArray) {
		// The try sits inside the loop, so an element with a missing field is logged and skipped
		// while later ones are still added.
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				StudyWord sw=new StudyWord();
				JSONObject jsonObject= jsonArray.getJSONObject(i);
				String time=jsonObject.getString("RecordTime");
				sw.setCreateTime(time);
				// The display date keeps only the text before the first T of RecordTime, so XTY
				// becomes X. The full value stays as the create time.
				time=time.substring(0, time.indexOf("T"));
				sw.setTime(time);
				String type=jsonObject.getString("Type");
				sw.setType(type);
				String teacher=jsonObject.getString("TeacherName");
				sw.setTeacherName(teacher);
				// Content is expected to split on colons into at least two parts: the first
				// becomes the title, the second the content.
				List<String> contentList=SplitStringUtil.splitString(jsonObject.getString("Content"), ":");
				sw.setTittle(contentList.get(0));
				sw.setContent(contentList.get(1));
				String accountId=jsonObject.getString("AccountID");
				sw.setAccountId(accountId);
				String prescriptionId=jsonObject.getString("ID");
				sw.setID(prescriptionId);
				list.add(sw);
				//排序
				Collections.sort(list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void handlerMessage(Message msg) {
		// Code 6000 carries the reply as a JSONArray in obj. Its records are appended to the list
		// field, and a new adapter is built over that list.
		if(msg.what==6000){
			pb.setVisibility(View.GONE);
			JSONArray jsonArray=(JSONArray) msg.obj;
			josnArrayToInitials(jsonArray);
			SKShowListAda adapter=new SKShowListAda(list, context, paidOrMobile);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}else{
			pb.setVisibility(View.GONE);
			// For any other code, obj is read as text. If it contains the marker checked here, a
			// dialog sends the user to LoginActivity and closes this screen. Otherwise a network
			// toast is shown.
			if(msg.obj.toString().contains("签名无效")){
				showDialog(new DialogListener() {
					@Override
					public void sure() {
						Intent intent =new Intent(context, LoginActivity.class);
						intent.putExtra("date", "from homepage");
						startActivity(intent);
						finish();
					}
				});
			}else{
				//显示提示信息
				ToastHelper.show(context, "请检查网络是否连接！");
			}
		}
		
	}

}
