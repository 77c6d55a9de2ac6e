/*
 * Shows the signed-in user's passage-learning records as a list. onCreate appends the stored token
 * to the request address and starts a JSON array request through VolleyHttpclient. The reply comes
 * back through the HandlerHolder to handlerMessage. On success, each record is parsed into a
 * StudyWord, the list is sorted and it is bound to an EssaysLearnAda. On failure, a dialog that
 * leads to LoginActivity is shown for an invalid-signature reply, and a network toast is shown for
 * anything else.
 */
package com.example.earlylanguage.essays;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.HomePageActivity;
import com.example.earlylanguage.R;
import com.example.earlylanguage.TestActivity;
import com.example.earlylanguage.adapter.EssaysLearnAda;
import com.example.earlylanguage.dialoginterface.DialogListener;
import com.example.earlylanguage.entity.StudyWord;
import com.example.earlylanguage.login.LoginActivity;
import com.example.earlylanguage.utils.HandlerUtils.HandlerHolder;
import com.example.earlylanguage.utils.HandlerUtils.OnReceiveMessageListener;
import com.example.earlylanguage.utils.ToastHelper;
import com.example.earlylanguage.utils.VolleyHttpclient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ELearnShowListActivity extends BaseActivity implements OnReceiveMessageListener {
	private Context context;
	private ListView listView;
	/**
	 * Base request address. onCreate appends the token to it once, so after that the field holds
	 * the full address that was requested.
	 */
	private String url = "http://api.service.example/prescription/L4KnowPassageRecord?token=";
	/**
	 * Shared by the parser and the adapter. It gains entries on each successful reply and is
	 * re-sorted by StudyWord's natural ordering.
	 */
	private List<StudyWord> list = new ArrayList<StudyWord>();
	private String pid = "";
	private String token = "";
	private VolleyHttpclient volley;
	private ProgressBar pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inherited paidOrMobile flag picks one of two layouts. Both must provide progress,
		// tittle_img, listshow, img_back and img_close, because those ids are looked up whichever
		// layout is used.
		if (paidOrMobile == true) {
			setContentView(R.layout.termslearn_activity);
		} else {
			setContentView(R.layout.mbtermslearn_activity);
		}

		pb = (ProgressBar) findViewById(R.id.progress);
		context = this;
		ImageView img1 = (ImageView) findViewById(R.id.tittle_img);
		img1.setImageResource(R.mipmap.essaystittle);

		volley = new VolleyHttpclient(context);
		token = readToken();
		url = url + token;
		// The reply to this request reaches handlerMessage through the HandlerHolder assigned on
		// the next line.
		volley.jsonArrayVolley(url);
		volley.handler = new HandlerHolder(this);

		listView = (ListView) findViewById(R.id.listshow);

		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		ImageView img_close = (ImageView) findViewById(R.id.img_close);
		img_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (paidOrMobile == true) {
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

	}

	/**
	 * A JSONException on one element, such as a missing key, is caught per element. That element
	 * is dropped and the loop goes on with the next one. RecordTime is stored whole as the create
	 * time, and only the text before its first "T" is stored as the display time. A value with no
	 * "T" makes indexOf return -1, and substring then throws an exception that this catch does not
	 * handle.
	 */
	private void josnArrayToInitials(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				StudyWord sw = new StudyWord();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String time = jsonObject.getString("RecordTime");
				sw.setCreateTime(time);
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
				sw.setID(prescriptionId);

				list.add(sw);
				// Sorting after every add keeps the list ordered at each step, so entries added
				// before a later element fails are already in order.
				Collections.sort(list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void handlerMessage(Message msg) {
		// Message code 6000 marks success and carries a JSONArray in obj. Any other code is
		// treated as an error, and the string form of obj is inspected.
		if (msg.what == 6000) {
			pb.setVisibility(View.GONE);

			JSONArray jsonArray = (JSONArray) msg.obj;
			josnArrayToInitials(jsonArray);

			// A new adapter is built on each success over the same shared list.
			EssaysLearnAda adapter = new EssaysLearnAda(list, context, paidOrMobile);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			pb.setVisibility(View.GONE);
			// An error text containing this marker is treated as an expired login. Confirming the
			// dialog opens LoginActivity with extra "date" set to "from homepage" and closes this
			// screen.
			if (msg.obj.toString().contains("签名无效") == true) {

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
		}

	}
}
