/*
 * Shows the word-recognition study records fetched from the server in a list. onCreate picks a
 * layout by paidOrMobile, appends the stored token to the request URL, starts a JSON-array request
 * through VolleyHttpclient and hands it a handler, so the reply arrives in handlerMessage. A
 * success reply is parsed into StudyWord entries in the shared list, which is sorted and shown
 * through TermsLearnAda. Any other reply hides the progress bar, then either offers a return to
 * login or shows a network toast.
 */
package com.example.earlylanguage.terms.learn;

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
import com.example.earlylanguage.adapter.TermsLearnAda;
import com.example.earlylanguage.dialoginterface.DialogListener;
import com.example.earlylanguage.entity.StudyWord;
import com.example.earlylanguage.login.LoginActivity;
import com.example.earlylanguage.utils.HandlerUtils;
import com.example.earlylanguage.utils.ToastHelper;
import com.example.earlylanguage.utils.VolleyHttpclient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 词语学习记录界面
 */
public class TermsLearnActivity extends BaseActivity implements HandlerUtils.OnReceiveMessageListener {
	/**
	 * 定义成员变量。
	 * */
	private Context context;
	private ListView listView;
	private ProgressBar pb;
	
	// 请求网络地址
	private String url = "https://api.clinic.example/prescription/l4wordsrecognitionrecord?token=";
	/**
	 * Filled only by josnArrayToInitials; the adapter built in handlerMessage reads this same
	 * list.
	 */
	private List<StudyWord> list = new ArrayList<StudyWord>();
	/**
	 * Ends up holding the ID of the last record that parsed without error.
	 */
	private String pid = "";
	private String token = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(paidOrMobile){
			setContentView(R.layout.termslearn_activity);
		}else{
			setContentView(R.layout.mbtermslearn_activity);
		}
		context = this;
		pb = (ProgressBar) findViewById(R.id.progress);
		VolleyHttpclient volley = new VolleyHttpclient(context);
		// 获取token
		token = readToken();
		// The token goes straight onto the query string, which already ends in "token=".
		url = url + token;
		volley.jsonArrayVolley(url);
		// The holder wraps this activity as the OnReceiveMessageListener, so the request's result
		// reaches handlerMessage.
		volley.handler = new HandlerUtils.HandlerHolder(this);		
		
		listView = (ListView) findViewById(R.id.listshow);
		// 点击返回按钮关闭当前页面
		ImageView backImageView = (ImageView) findViewById(R.id.img_back);
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		ImageView img_close = (ImageView) findViewById(R.id.img_close);
		img_close.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Closing leaves this flow entirely: the home page in one mode, the test page in
				// the other, finishing this activity either way.
				if(paidOrMobile){
					// 页面跳转。跳转主页面。
					Intent intent = new Intent(context, HomePageActivity.class);
					startActivity(intent);
					finish();
				}else{
					// 页面跳转。跳转测试页面。
					Intent intent = new Intent(context, TestActivity.class);
					startActivity(intent);
					finish();
				}
				
			}
			
		});
		
	}

	/**
	 * Each array element becomes one StudyWord. An element that throws JSONException, such as one
	 * missing a key, is logged and skipped while the loop goes on. The list is sorted again after
	 * every add, using StudyWord's own ordering.
	 */
	private void josnArrayToInitials(JSONArray jsonArray) {

		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				StudyWord sw = new StudyWord();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// 创建时间
				String time = jsonObject.getString("RecordTime");
				sw.setCreateTime(time);
				// 得到月份和日期
				time = time.substring(0, time.indexOf("T"));
				sw.setTime(time);
				String type = jsonObject.getString("Type");
				sw.setType(type);
				String teacher = jsonObject.getString("TeacherName");
				sw.setTeacherName(teacher);
				String content = jsonObject.getString("Content");
				sw.setContent(content);
				String accountId = jsonObject.getString("AccountID");
				sw.setAccountId(accountId);
				String prescriptionId = jsonObject.getString("ID");
				pid = prescriptionId;
				sw.setID(prescriptionId);
				list.add(sw);
				Collections.sort(list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void handlerMessage(Message msg) {
		// Only what == 6000 is treated as success, with a JSONArray in obj; every other code is
		// handled as an error whose obj describes it.
		if (msg.what == 6000) {
			pb.setVisibility(View.GONE);
			JSONArray jsonArray = (JSONArray) msg.obj;
			josnArrayToInitials(jsonArray);
			// A new adapter is built over the shared list for each successful reply.
			TermsLearnAda adapter = new TermsLearnAda(list, context, paidOrMobile);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			pb.setVisibility(View.GONE);
			// Only a reply whose text reports an invalid signature leads to the login dialog;
			// every other failure just shows the network toast.
			if(msg.obj.toString().contains("签名无效")){
				showDialog(new DialogListener() {
					
					@Override
					public void sure() {
						Intent intent = new Intent(context, LoginActivity.class);
						// Tells LoginActivity it was opened from this flow rather than at startup.
						intent.putExtra("date", "from homepage");
						startActivity(intent);
						finish();
					}
				});
			}else{
				ToastHelper.show(context, "请检查网络是否连接！");
			}
			
		}
	}
}
