/*
 * Shows the outcome of one listening round of a sound-contrast exercise and submits it. onCreate
 * turns the comma-separated course indices into lines of the asset pclist.txt. It pairs each line
 * with the answer stored under "result"+position in the "listenRelult" preferences, then fills the
 * list, score and rate. The commit button only posts message 1001, and handlerMessage builds the
 * JSON and posts it through VolleyHttpclient. That client is given a handler bound to this
 * activity, so its replies (3001, 9001) come back to handlerMessage as well. A reply containing
 * "success" is logged to SQLite, clears the stored answers and closes the screen.
 */
package com.example.earlylanguage.gouyin;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.R;
import com.example.earlylanguage.dialoginterface.DialogListener;
import com.example.earlylanguage.entity.DbListens;
import com.example.earlylanguage.entity.ItemsInfo;
import com.example.earlylanguage.gouyinadapter.DbListenAdapter;
import com.example.earlylanguage.jdbc.MyDatabaseHelper;
import com.example.earlylanguage.login.LoginActivity;
import com.example.earlylanguage.utils.HandlerUtils;
import com.example.earlylanguage.utils.L;
import com.example.earlylanguage.utils.SplitStringUtil;
import com.example.earlylanguage.utils.ToastHelper;
import com.example.earlylanguage.utils.VolleyHttpclient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 功能描述: 治疗结果展示
 */
public class DbListenResultActivity extends BaseActivity implements HandlerUtils.OnReceiveMessageListener{
	private Context context;
	private TextView tvScore;
	private TextView tvCorrectrate;
	private VolleyHttpclient volley;
	private ImageView imgGoback;
	private String accountId;
	private String token = null;
	private String course;
	private String pinYin = null;
	/**
	 * Number of stored answers equal to "对"; it is the numerator of both the score and the rate.
	 */
	private int count = 0;
	private ArrayList<String> listStr = new ArrayList<String>();
	private List<String> listResult = new ArrayList<String>();
	private String urlCommit = "https://api.rehab.example/Rehabilitation/SubmitResult?token=";
	private String result="未答题";
	private int resultType = 0;
	/**
	 * Items that have any stored answer, right or wrong; submission is refused while this is zero.
	 */
	private int answeredCount =0;
	/**
	 * Replaced by buildCommitStr before each request, so the request never carries this initial
	 * text.
	 */
	private String commitStr = "dddddddd";
	private ListView listview;
	private List<DbListens> listWenZis = new ArrayList<DbListens>();
	private List<String> listIndex;
	private String typedb = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (paidOrMobile) {
			setContentView(R.layout.dblisten_result_layout);
		}else{
			setContentView(R.layout.mbdblisten_result_layout);
		}
		listview = (ListView) findViewById(R.id.db_listview);
		tvScore = (TextView)findViewById(R.id.dbtv_score);
		tvCorrectrate = (TextView)findViewById(R.id.dbtv_Correctrate);
		context = this;
		Intent intent = getIntent();
		Bundle bundle = (Bundle) intent.getExtras().get("initials");
		accountId = (String) bundle.get("accountId");
		pinYin = (String) bundle.get("pinYin");
		token =(String) bundle.get("token");
		course = (String) bundle.get("course");
		typedb = "构音障碍康复训练——音位对比";
		listIndex = SplitStringUtil.splitString(course, ",");
		L.d("TAG", "对比文字位置："+listIndex.toString());
		// Answers are keyed by the item's position i in listIndex, not by its line index in the
		// file.
		SharedPreferences userSettings = getSharedPreferences("listenRelult", 0);
		List<String> listFiles =	readFile();
		for(int i=0;i<listIndex.size();i++){
			DbListens dbListens = new DbListens();
			int index = Integer.parseInt(listIndex.get(i));
			// The line holds the two contrasted words joined by "/", which buildCommitStr later
			// splits.
			String zuhe = listFiles.get(index);
			dbListens.setAccountId(accountId);
			dbListens.setHanzi(zuhe);
			listStr.add(zuhe);
			dbListens.setPinyin(pinYin);
			int type = 0;
			String result;
			if (userSettings!=null) {
				// An unanswered item reads null: it is shown as 未答题, counted out and sent as 0.
				result = userSettings.getString("result"+i, null);
				if (result==null) {
					result = "未答题";
				}else{
					answeredCount++;
					if (result.equals("对")) {
						count++;
					}
					// Type 1 marks an answered item and is sent as its AnswerState.
					type = 1;
					resultType =1;
				}
			}else{
				type = 0;
				result = "未答题";
				resultType = 0;
			}
			listResult.add(result);
			dbListens.setResultsType(type);
			dbListens.setResult(result);
			listWenZis.add(dbListens);
		}
		L.d("TAG", "对比文字"+ listWenZis.toString());
		DbListenAdapter adapter = new DbListenAdapter(listWenZis,context,token,course,paidOrMobile);
		listview.setAdapter(adapter);
		tvScore.setText("得分:"+count+"/"+listIndex.size());
		// The multiplication comes before the division, so 3 right out of 4 gives 300/4 = 75%
		// rather than 0 from integer truncation.
		tvCorrectrate.setText("正确率:"+count*100/listIndex.size()+"%");
		Button btn = (Button) findViewById(R.id.db_btn_commit);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The click only posts a message, so the submit work runs in handlerMessage.
				mHandler.sendEmptyMessage(1001);
			}
		});
		volley = new VolleyHttpclient(context);
		// Messages posted to this handler arrive at handlerMessage, where the 3001 and 9001
		// replies are handled.
		volley.handler = new HandlerUtils.HandlerHolder(this);
        //返回
        imgGoback = (ImageView)findViewById(R.id.dbimg_goback);
        imgGoback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        
	}
	/**
	 * 读取汉字数据库文件
	 */
	private List<String> readFile(){
		// Lines are kept in file order, so a line's position here is the index that course refers
		// to; if the asset cannot be opened, the list stays empty.
		List<String> list = null;
		try {
			list = new ArrayList<String>();
			InputStreamReader inputReader = new InputStreamReader(context.getAssets().open("pclist.txt"));
			BufferedReader br = new BufferedReader(inputReader);
			String str  = null;
			while ((str = br.readLine())!=null) {
				list.add(str);
			}
			br.close();
			inputReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
	private Handler mHandler = new HandlerUtils.HandlerHolder(this);
	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case 1001: {
			// Nothing is sent when no item has a stored answer.
			if (answeredCount ==0) {
				ToastHelper.show(context, "没有资源可以提交!");
				return;
			}
			// commitStr must be rebuilt before it is put in the map, because it reflects the
			// current listWenZis.
			buildCommitStr();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.SIMPLIFIED_CHINESE);// 设置日期格式
			 Map<String, String> map = new HashMap<String, String>();
			 L.d("TAG", "laccountId = "+accountId );
			  map.put("PID", accountId);
			  map.put("Content", commitStr);
			  map.put("RecordTime", df.format(new Date()));
			  // The token goes in the URL query, while PID, Content and RecordTime go as form
			  // fields.
			  volley.postStringVolley(urlCommit + token, map);
			break;
		}
		case 3001:
			// A reply reporting 签名无效 asks the user to log in again; on confirm it opens
			// LoginActivity and closes this screen. Any other reply under this code shows a
			// network hint.
			if (msg.obj.toString().contains("签名无效")) {
				showDialog(new DialogListener() {
					@Override
					public void sure() {
						Intent intent = new Intent(context, LoginActivity.class);
						intent.putExtra("date", "from homepage");
						startActivity(intent);
						finish();
					}
				});
			}else{
				ToastHelper.show(context, "请检查网络是否连接！");
			}
			break;
		case 9001:
			// Only a reply containing "success" is acted on; anything else under this code does
			// nothing.
			if (msg.obj.toString().contains("success")) {
                //创建数据库
				MyDatabaseHelper mDbHelper = new MyDatabaseHelper(context,"ComitResultdb.db",null,2);
				SQLiteDatabase db =mDbHelper.getWritableDatabase();
				 SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.SIMPLIFIED_CHINESE);// 设置日期格式
				String time =df.format(new java.util.Date());
				ContentValues values =  new ContentValues();
				values.put("type", typedb);
				values.put("comittime", time);
				values.put("hasread", "n");
				db.insert("comitresult", null, values);
				db.close();
				// Clearing every stored answer makes the next round start with all items
				// unanswered.
				SharedPreferences userSettings = getSharedPreferences("listenRelult", 0);
				SharedPreferences.Editor editor = userSettings.edit();
				editor.clear();
				editor.apply();
				ToastHelper.show(context, "提交成功！");
				finish();
			}
			break;
		default:
			break;
		}
	}
	private void buildCommitStr() {
		// pinYin must have at least two "/"-separated parts; "x/y" gives Item1 x and Item2 y.
		List<String> listPinyins = SplitStringUtil.splitString(pinYin, "/");
		Map<String, Object> items = new HashMap<String, Object>();
		String firstPy = listPinyins.get(0);
		String secondPy = listPinyins.get(1);
		items.put("Item1", firstPy);
		items.put("Item2", secondPy);
		List<Map> listContents = new ArrayList<Map>();
		List<Map> listAnswerStates = new ArrayList<Map>();
		List<Map> listSpeaks = new ArrayList<Map>();
		for (int i = 0; i < listWenZis.size(); i++) {
			String hanzi  = listWenZis.get(i).getHanzi();
			Map<String, Object> mapListen = new HashMap<String, Object>();
			mapListen.put("AnswerState", listWenZis.get(i).getResultsType());
			List<String> hanzis = SplitStringUtil.splitString(hanzi, "/");
			Map<String, Object> mapcont = new HashMap<String, Object>();
			// Runs for a = 1 and 2, so Item1 takes hanzis[0] and Item2 takes hanzis[1]; a line
			// with no "/" fails here.
			for (int a = 1; a < 3; a++) {
				ItemsInfo itinfo = new ItemsInfo();
				itinfo.setAudioType(0);
				itinfo.setCharacterUrl("");
				itinfo.setImageType(0);
				itinfo.setImageUrl("");
				itinfo.setText(hanzis.get(a-1));
				mapcont.put("Item"+a, itinfo);
			}
			listContents.add(mapcont);
			listAnswerStates.add(mapListen);
			Map<String, Object> speakmap = new HashMap<String, Object>();
			// No speaking data is gathered on this screen, so each entry holds only null values.
			speakmap.put("RecordFilePath", null);
			speakmap.put("AssessResult", null);
			speakmap.put("Error", null);
			listSpeaks.add(speakmap);
		}
		// The result is a one-element JSON array, assembled by hand around four serialized parts,
		// with one list entry per item in each list.
		commitStr ="[{"+"\"Phonemes\": "+JSON.toJSONString(items) +" ,"+
				"\"ContrastWordList\":"+ JSON.toJSONString(listContents)+","+
				"\"ListenResults\":"+ JSON.toJSONString(listAnswerStates)+","+
				"\"SpeakResults\":"+JSON.toJSONString(listSpeaks)+"}]";
		L.d("TAG", commitStr);
		
	}
}
