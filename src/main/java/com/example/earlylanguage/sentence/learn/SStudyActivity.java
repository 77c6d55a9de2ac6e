/*
 * Lists the sentence-recognition records fetched from the server for the logged-in user. onCreate
 * appends the stored token to the record URL and starts a JSON array request through
 * VolleyHttpclient, whose handler routes the reply to handlerMessage. A JSONArray reply is parsed
 * by josnArrayToInitials into sorted StudyWord entries shown through SLStartAdapter. Any other
 * reply either sends the user to log in again or shows a network toast.
 */
package com.example.earlylanguage.sentence.learn;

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
import com.example.earlylanguage.adapter.SLStartAdapter;
import com.example.earlylanguage.dialoginterface.DialogListener;
import com.example.earlylanguage.entity.StudyWord;
import com.example.earlylanguage.login.LoginActivity;
import com.example.earlylanguage.utils.HandlerUtils;
import com.example.earlylanguage.utils.L;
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
 * 句子现有记录显示页面
 */
public class SStudyActivity extends BaseActivity implements
		HandlerUtils.OnReceiveMessageListener {
	private ProgressBar pb;
	private Context context;
	private ListView listView;
	// 获取服务器返回数据
	private String token = "";
	private String pid = "";
	private String url = "https://api.rehab.example/prescription/l4sentencerecognizerecord?token=";
	/**
	 * Filled only by josnArrayToInitials and kept sorted; a second parse would append to the
	 * entries already here.
	 */
	private List<StudyWord> list = new ArrayList<StudyWord>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (paidOrMobile) {
			setContentView(R.layout.termslearn_activity);
		} else {
			setContentView(R.layout.mbtermslearn_activity);
		}
		// Stays visible until handlerMessage receives a reply of either kind.
		pb = (ProgressBar) findViewById(R.id.progress);
		context = this;
		ImageView imageView = (ImageView) findViewById(R.id.tittle_img);
		imageView.setImageResource(R.mipmap.slearntittle);
		// 发请求
		// 初始化volley
		VolleyHttpclient volley = new VolleyHttpclient(context);
		// 获取token
		token = readToken();
		// The token becomes the query value of the record URL.
		url = url + token;
		volley.jsonArrayVolley(url);
		// Replies reach handlerMessage through this holder, which points back at this activity.
		volley.handler = new HandlerUtils.HandlerHolder(this);
		listView = (ListView) findViewById(R.id.listshow);
		// 返回
		ImageView backImageView = (ImageView) findViewById(R.id.img_back);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SStudyActivity.this.finish();
			}
		});
		ImageView closeImageView = (ImageView) findViewById(R.id.img_close);
		closeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (paidOrMobile) {
					Intent intent = new Intent(context, HomePageActivity.class);
					startActivity(intent);
					SStudyActivity.this.finish();
				} else {
					Intent intent = new Intent(context, TestActivity.class);
					startActivity(intent);
					SStudyActivity.this.finish();
				}
			}
		});
	}

	/**
	 * 将JSONArray解析出来
	 * 
	 * */
	private void josnArrayToInitials(JSONArray jsonArray) {
		// A JSONException skips only that entry, because the StudyWord is added only after every
		// field has been read.
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				StudyWord sw = new StudyWord();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String time = jsonObject.getString("RecordTime");
				sw.setCreateTime(time);
				// The list date is the text before the first "T", so "XTY" gives "X"; RecordTime
				// must contain a "T".
				time = time.substring(0, time.indexOf("T"));
				sw.setTime(time);
				String type = jsonObject.getString("Type");
				sw.setType(type);
				String teacher = jsonObject.getString("TeacherName");
				sw.setTeacherName(teacher);
				String conten = jsonObject.getString("Content");
				// Content is split on ':' into title and body, and both parts must exist; the body
				// becomes the StudyWord content.
				List<String> contentList = SplitStringUtil.splitString(conten, ":");
				L.d("TAG", "请求结果=" + contentList.get(1));
				sw.setTittle(contentList.get(0));
				sw.setContent(contentList.get(1));
				String accountId = jsonObject.getString("AccountID");
				sw.setAccountId(accountId);
				String prescriptionId = jsonObject.getString("ID");
				sw.setID(prescriptionId);
				list.add(sw);
				// 排序
				Collections.sort(list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void handlerMessage(Message msg) {
		// Only message 6000 carries a JSONArray in obj; every other code is treated as an error
		// whose obj text is inspected, so obj must be non-null.
		if (msg.what == 6000) {
			pb.setVisibility(View.GONE);
			// 获取jsonArray
			JSONArray jsonArray = (JSONArray) msg.obj;
			// 数据解析
			josnArrayToInitials(jsonArray);
			// 适配器
			SLStartAdapter adapter = new SLStartAdapter(list, context,paidOrMobile);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			pb.setVisibility(View.GONE);
			// 判断是否为签名无效
			if (msg.obj.toString().contains("签名无效")) {
				// Confirming opens LoginActivity with the extra "date" set to "from homepage" and
				// closes this screen; any other error text only shows the network toast.
				showDialog(new DialogListener() {
					
					@Override
					public void sure() {
						Intent intent = new Intent(context, LoginActivity.class);
						intent.putExtra("date", "from homepage");
						startActivity(intent);
						SStudyActivity.this.finish();
					}
				});
			} else {
				ToastHelper.show(context, "请检查网络是否连接！");
			}
		}
	}
}
