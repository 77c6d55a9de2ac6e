/*
 * Loads the user's phrase-study records from the server and shows them in a list. onCreate picks a
 * layout, appends the stored token to the request URL and starts a JSON-array request. The reply
 * comes back to handlerMessage through the HandlerHolder. A 6000 reply is parsed into StudyWord
 * objects, sorted and given to a new PhraseMainAda. Any other reply hides the progress bar and
 * either offers a return to LoginActivity or shows a network toast.
 */
package com.example.earlylanguage.phrase;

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
import com.example.earlylanguage.adapter.PhraseMainAda;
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

public class PhraseListShowActivity extends BaseActivity implements
		HandlerUtils.OnReceiveMessageListener {

	private Context context;
	private VolleyHttpclient volley;
	/**
	 * The token query value is empty here; onCreate appends it once.
	 */
	private String url = "http://api.rehab-service.example/prescription/l4wordsgrouprecord?token=";
	private ListView listView;
	private ImageView imageTittle;
	private ProgressBar pb;
	
	/**
	 * Parsed records collect here. The list is never cleared, so each 6000 reply adds to the
	 * earlier entries.
	 */
	private List<StudyWord> list=new ArrayList<StudyWord>();
	
	private String pid="";
	private String token = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// paidOrMobile comes from BaseActivity and picks one of two layouts. The same flag later
		// chooses the close-button target and is passed to the adapter.
		if (paidOrMobile) {
			setContentView(R.layout.termslearn_activity);
		}else {
			setContentView(R.layout.mbtermslearn_activity);
		}
		
		pb = (ProgressBar) findViewById(R.id.progress);
		
		token = readToken();
		
		imageTittle = (ImageView) findViewById(R.id.tittle_img);
		imageTittle.setImageResource(R.mipmap.phrasetittle);
		
		context=this;
		volley=new VolleyHttpclient(context);
		
		url=url+token;
		volley.jsonArrayVolley(url);
		
		// The handler is attached after the request is issued, and replies reach handlerMessage
		// through it.
		volley.handler = new HandlerUtils.HandlerHolder(this);
		listView=(ListView) findViewById(R.id.listshow);

		ImageView backImageView = (ImageView) findViewById(R.id.img_back);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageView closeImageView = (ImageView) findViewById(R.id.img_close);
		// Close opens HomePageActivity or TestActivity depending on paidOrMobile, then finishes
		// this screen.
		closeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (paidOrMobile) {
					Intent intent = new Intent(context,HomePageActivity.class);
					startActivity(intent);
					finish();
				}else {
					Intent intent = new Intent(context,TestActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}


	private void josnArrayToInitials(JSONArray jsonArray) {
		JSONObject jsonObject;
		for (int i = 0; i < jsonArray.length(); i++) {

			// The try sits inside the loop, so an entry missing any of these keys is skipped and
			// the rest still load.
			try {
				StudyWord sw = new StudyWord();
				jsonObject = jsonArray.getJSONObject(i);
				String time=jsonObject.getString("RecordTime");
				sw.setCreateTime(time);
				
				
				
				// Keeps only the text before the first T as the display day, e.g. aaTbb becomes
				// aa. The full value is still stored as the create time.
				time=time.substring(0,time.indexOf("T"));
				sw.setTime(time)	;		
				
				String type=jsonObject.getString("Type");
				sw.setType(type)	;
				
				String teacher=jsonObject.getString("TeacherName");
				sw.setTeacherName(teacher);
				
				String content=jsonObject.getString("Content");
				sw.setContent(content);
				
				String accountId=jsonObject.getString("AccountID");
				sw.setAccountId(accountId);
				
				String prescriptionId=jsonObject.getString("ID");
				sw.setID(prescriptionId);
				
				list.add(sw);
				// Re-sorts the whole list after each add, using StudyWord's natural ordering.
				Collections.sort(list);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	
	@Override
	public void handlerMessage(Message msg) {
		if (msg.what==6000) {
			pb.setVisibility(View.GONE);
			// For 6000, the reply object is a JSONArray.
			JSONArray jsonArray=(JSONArray) msg.obj;
			josnArrayToInitials(jsonArray);
			
			PhraseMainAda adapter=new PhraseMainAda(list, context,paidOrMobile);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}else {
			pb.setVisibility(View.GONE);
			// For other codes the reply text is searched for this marker. On a match, the dialog's
			// confirm opens login and finishes this screen.
			if (msg.obj.toString().contains("签名无效")) {
				showDialog(new DialogListener() {
					@Override
					public void sure() {
						Intent intent=new Intent(context, LoginActivity.class);
						intent.putExtra("date", "from homepage");
						startActivity(intent);
						finish();
						
					}
				});
			}else {
				ToastHelper.show(context,"请检查网络是否连接！");
			}
		}
		
	}
}
