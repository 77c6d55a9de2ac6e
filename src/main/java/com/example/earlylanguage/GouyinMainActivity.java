/*
 * Loads record lists from one or three server endpoints and shows them in a list. The intent's
 * flag selects which request VolleyHttpclient sends; replies reach handlerMessage, where each JSON
 * array is parsed into Initials objects appended to one shared list, and each reply then triggers
 * a rebuild of the adapter. Errors hide the progress bar and either offer a re-login or ask the
 * user to check the network.
 */
package com.example.earlylanguage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.example.earlylanguage.dialoginterface.DialogListener;
import com.example.earlylanguage.entity.Initials;
import com.example.earlylanguage.gouyinadapter.MyAdapter;
import com.example.earlylanguage.login.LoginActivity;
import com.example.earlylanguage.staticstate.StaticConst;
import com.example.earlylanguage.utils.HandlerUtils;
import com.example.earlylanguage.utils.HandlerUtils.OnReceiveMessageListener;
import com.example.earlylanguage.utils.ToastHelper;
import com.example.earlylanguage.utils.VolleyHttpclient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GouyinMainActivity extends BaseActivity implements OnReceiveMessageListener{

	private List<Initials> list;
	private ListView lvChufang;
	private VolleyHttpclient volley;
	private ProgressBar pb;
	private Context context;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(paidOrMobile){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(R.layout.gyactivity_main);
		}else{
			setContentView(R.layout.mbgyactivity_main);
		}

		pb = (ProgressBar) findViewById(R.id.progress);

		token = readToken();
		// The launching intent must carry an int extra named flag, or this unboxing fails. Values
		// 1, 2 and 3 request a single endpoint; any other value requests all three.
		int type = (Integer) getIntent().getExtras().get("flag");

		// Each URL is its base address from StaticConst with the stored token appended to its end.
		String urlAcquisition = StaticConst.YINWEIXIDEURL + token;
		String urlContrast = StaticConst.YINWEIDUIBIURL + token;
		String urlGuide = StaticConst.YINWEIYOUDAOURL + token;
		this.context = this;

		volley = new VolleyHttpclient(this);
		switch (type) {
		case 1:
			volley.jsonArrayVolley(urlAcquisition);
			break;
		case 2:
			volley.jsonContrastArrayVolley(urlContrast);
			break;
		case 3:
			volley.jsonGuideArrayVolley(urlGuide);
			break;
		default:
			volley.jsonArrayVolley(urlAcquisition);
			volley.jsonContrastArrayVolley(urlContrast);
			volley.jsonGuideArrayVolley(urlGuide);
			break;
		}
		// The handler is built around this activity as its OnReceiveMessageListener;
		// handlerMessage also posts its own follow-up messages to it.
		volley.handler = new HandlerUtils.HandlerHolder(this);
		lvChufang = (ListView) findViewById(R.id.lv_chufangwork);
		list = new ArrayList<Initials>();

		// Write default settings on first launch
		SharedPreferences userSettings = getSharedPreferences("setting",
				MODE_PRIVATE);
		Editor editor = userSettings.edit();
		// Defaults are written only when set1String is missing; otherwise nothing changes and the
		// empty apply has no effect.
		if (userSettings.getString("set1String", null) != null) {
			editor.apply();
		} else {
			editor.putString("set1String", "2");
			editor.putString("set2String", "1");
			editor.putString("set3String", "1");
			editor.commit();

		}
		
		ImageView gobackBtn = (ImageView) findViewById(R.id.goback);
		gobackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		} );
	}

	private void josnArrayToInitials(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			Initials initial = new Initials();
			try {
				
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String time = jsonObject.getString("RecordTime");
				// Keeps only the part before the first T, so a value like aaaTbbb becomes aaa.
				time = time.substring(0, time.indexOf("T"));
				initial.setTime(time);
				
				String type = jsonObject.getString("Type");
				initial.setType(type);
				
				String teacher = jsonObject.getString("TeacherName");
				initial.setTeacherName(teacher);
				
				String content = jsonObject.getString("Content");
				initial.setContent(content);
				
				String accountId = jsonObject.getString("ID");
				initial.setAccountId(accountId);
				
				String prescriptionId = jsonObject.getString("ID");
				initial.setPrescriptionID(prescriptionId);

				// Reached only when every field above was present; an entry that throws
				// JSONException is skipped, and the loop goes on with the next one.
				list.add(initial);
				// Re-sorted after each add by Initials' own compareTo, so the list stays in order
				// as records from several replies mix.
				Collections.sort(list);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case 6000:
			JSONArray jsonArray = (JSONArray) msg.obj;
			josnArrayToInitials(jsonArray);
			// Cases 6000, 7000 and 8000 all feed the same list; with the default flag up to three
			// replies arrive, and each 200 rebuilds the adapter with every row gathered so far.
			volley.handler.sendEmptyMessage(200);
			break;
		case 7000:
			JSONArray jsonContrast = (JSONArray) msg.obj;
			josnArrayToInitials(jsonContrast);
			volley.handler.sendEmptyMessage(200);
			break;
		case 8000:
			JSONArray jsonGuide = (JSONArray) msg.obj;
			josnArrayToInitials(jsonGuide);
			volley.handler.sendEmptyMessage(200);
			break;
		case 200:
			pb.setVisibility(View.GONE);
			MyAdapter adapter = new MyAdapter(list, GouyinMainActivity.this, token, paidOrMobile);
			lvChufang.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			break;
		case 3001:
			pb.setVisibility(View.GONE);
			// A reply whose text contains 签名无效 (invalid signature) leads to the re-login dialog;
			// any other failure gets the network toast.
			if(msg.obj.toString().contains("签名无效")){
				showDialog(new DialogListener() {

					@Override
					public void sure() {
						Intent intent = new Intent(context, LoginActivity.class);
						// LoginActivity receives the extra date with the text from homepage, and
						// this screen closes after starting it.
						intent.putExtra("date", "from homepage");
						startActivity(intent);
						finish();
					}
				});
			}else{
				ToastHelper.show(this, "请检查网络是否连接！");
			}
			break;
		default:
			break;
		}
	}


}
