/*
 * Fetches records for the saved token and lists them. onCreate sends a JSON array request.
 * handlerMessage turns a 6000 reply into StudyWord objects through josnArrayToObjct and shows them
 * with TermsKnowAdapter. A 3001 reply hides the progress bar and either leads to the login screen
 * or shows a network toast.
 */
package com.example.earlylanguage.terms.know;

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
import com.example.earlylanguage.adapter.TermsKnowAdapter;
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

public class TermsKnowActivity extends BaseActivity implements HandlerUtils.OnReceiveMessageListener {
	//初始值
	private static String urlContent = "http://api.example/prescription/l4wordscognitionrecord?token=";

	/**
	 * token comes from readToken in onCreate and is appended to the request URL.
	 */
	private String token = "", pid = "";
	/**
	 * Filled only by josnArrayToObjct and never cleared, so each 6000 reply appends to it.
	 */
	private List<StudyWord> list = new ArrayList<StudyWord>();
	private ListView listView;
	private ProgressBar pb;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (paidOrMobile) {
			setContentView(R.layout.termslearn_activity);
		} else {
			setContentView(R.layout.mbtermslearn_activity);
		}
		context = this;
		// 获取参数
		token = readToken();
		ImageView titleImg = (ImageView) findViewById(R.id.tittle_img);
		titleImg.setImageResource(R.mipmap.tt8);

		pb = (ProgressBar) findViewById(R.id.progress);
		listView = (ListView) findViewById(R.id.listshow);
		VolleyHttpclient volley = new VolleyHttpclient(context);
		String url = urlContent + token;
		volley.jsonArrayVolley(url);
		volley.handler = new HandlerUtils.HandlerHolder(this);
		ImageView closeImageView = (ImageView) findViewById(R.id.img_close);
		closeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close goes to a different home screen depending on paidOrMobile, while back only
				// finishes this activity.
				if (paidOrMobile) {
					Intent intent = new Intent(context, HomePageActivity.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(context, TestActivity.class);
					startActivity(intent);
					finish();
				}

			}
		});
		// 返回事件
		ImageView backImageView = (ImageView) findViewById(R.id.img_back);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 
	* 解析jsonarray赋值给list
	*/
	private void josnArrayToObjct(JSONArray jsonArray) {
		// A record that raises JSONException, such as one missing a key, is skipped and the loop
		// moves on to the next.
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				StudyWord kw = new StudyWord();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String time = jsonObject.getString("RecordTime");
				// 时间
				kw.setCreateTime(time);
				// CreateTime keeps the full timestamp and Time keeps the part before the first
				// 'T', so 'yyyy-MM-ddThh:mm:ss' gives 'yyyy-MM-dd'. Without a 'T', substring
				// throws an exception that the JSONException catch does not handle.
				time = time.substring(0, time.indexOf("T"));
				kw.setTime(time);
				String type = jsonObject.getString("Type");
				kw.setType(type);
				// 老师
				String teacher = jsonObject.getString("TeacherName");
				kw.setTeacherName(teacher);
				// 标题&&内容
				String value = jsonObject.getString("Content");
				// Content must split into at least two parts around ':'; part 0 becomes the title
				// and part 1 the content, otherwise get(1) throws.
				List<String> contentList = SplitStringUtil.splitString(value, ":");
				L.d("TAG", "请求结果=" + contentList.get(1));
				kw.setTittle(contentList.get(0));
				kw.setContent(contentList.get(1));
				String accountId = jsonObject.getString("AccountID");
				kw.setAccountId(accountId);
				String prescriptionId = jsonObject.getString("ID");
				kw.setID(prescriptionId);
				list.add(kw);
				// Sorting after each add keeps list in StudyWord's natural order.
				Collections.sort(list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		// 反馈信息
		case 3001:
			pb.setVisibility(ProgressBar.GONE);
			String returnValue = msg.obj.toString();
			// A failure whose text contains this marker shows a dialog, and confirming it opens
			// LoginActivity and finishes this screen.
			if (returnValue.contains("签名无效")) {
				showDialog(new DialogListener() {
					@Override
					public void sure() {
						Intent intent = new Intent(context, LoginActivity.class);
						intent.putExtra("date", "from homepage");
						startActivity(intent);
						finish();
					}
				});
			} else {
				ToastHelper.show(context, "请检查网络是否连接！");
			}
			break;
		case 6000:
			pb.setVisibility(ProgressBar.GONE);
			JSONArray jsonArray = (JSONArray) msg.obj;
			josnArrayToObjct(jsonArray);
			// Each 6000 reply builds a new adapter over the whole list.
			TermsKnowAdapter adapter = new TermsKnowAdapter(list, context, paidOrMobile);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			break;
		}
	}
}
