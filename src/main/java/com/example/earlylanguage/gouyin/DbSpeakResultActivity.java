/*
 * Shows the scored results of a phoneme-contrast speaking exercise and submits them. onCreate
 * reads the exercise's word pairs from the pclist.txt asset and each item's saved judgement from
 * its own SharedPreferences file. It then fills the list, score and correct-rate views. The commit
 * button sends COMMIT_REQUEST to handlerMessage, which calls buildCommitStr to upload each
 * recording and assemble the JSON, then posts it with VolleyHttpclient. Replies come back through
 * the same handlerMessage: VOLLEY_COMMIT logs the submission in SQLite, clears the saved
 * judgements and closes the screen, and VOLLEY_ERROR reports failure or sends the user back to
 * login.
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
import com.example.earlylanguage.alicloud.PostObjectSample;
import com.example.earlylanguage.dialoginterface.DialogListener;
import com.example.earlylanguage.entity.DbListens;
import com.example.earlylanguage.entity.ItemsInfo;
import com.example.earlylanguage.gouyinadapter.DbSpeakAdapter;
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
 * 音位对比说话结果Activity
 * 
 *
 */
public class DbSpeakResultActivity extends BaseActivity implements
		HandlerUtils.OnReceiveMessageListener {
	/**
	 * One entry per exercise item, in course order; buildCommitStr walks it by the same index i
	 * that names the "speakJudegs" + i preferences.
	 */
	private List<DbListens> listWenZis;
	private Context context;
	private static final int COMMIT_REQUEST = 1001;
	private static final int VOLLEY_ERROR = 3001;
	private String token = null;
	private String pinYin = null;
	private String accountId;
	private Handler mHandler = new HandlerUtils.HandlerHolder(this);
	private VolleyHttpclient volley;
	private static final int VOLLEY_COMMIT = 9001;
	private String typedb = null;
	/**
	 * Indices from the comma-separated course string, used as zero-based line numbers in
	 * pclist.txt.
	 */
	private List<String> listIndex;
	/**
	 * Items whose two judgement parts both carry ✔; drives the score and the correct rate.
	 */
	private int count = 0;
	/**
	 * Items with a saved recording path; handlerMessage refuses to submit while this is 0.
	 */
	private int recordedCount = 0;
	/**
	 * Only its size is used, to know how many "speakJudegs" preference files to clear after a
	 * successful submit.
	 */
	private ArrayList<String> listStr = new ArrayList<String>();
	/**
	 * 提交结果网址
	 */
	private String urlCommit = "https://api.rehab.example/Rehabilitation/SubmitResult?token=";
	/**
	 * Overwritten by buildCommitStr before every post.
	 */
	private String commitStr = "dddddddd";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (paidOrMobile) {
		setContentView(R.layout.speakresult_layout);
		}else{
			setContentView(R.layout.mbspeakresult_layout);
		}

		/*
		 * 获取组件
		 */
		ListView listview = (ListView) findViewById(R.id.db_listview1);
		TextView tvScore = (TextView) findViewById(R.id.dbtv_score1);
		TextView tvCorrectrate = (TextView) findViewById(R.id.dbtv_Correctrate1);

		/**
		 * 通过bundle对象拿到从上一个页面传过来的相关参数
		 */
		context = this;
		// context must be set before readFile runs below, because readFile opens the asset through
		// it.
		Bundle bundle = (Bundle) getIntent().getExtras().get("initials");
		accountId = (String) bundle.get("accountId");
		pinYin = (String) bundle.get("pinYin");
		token = (String) bundle.get("token");
		String course = (String) bundle.get("course");
		
		listIndex = SplitStringUtil.splitString(course, ",");
			
		listWenZis = new ArrayList<DbListens>();
		List<String> listFiles = readFile(); 	
		/*
		 * 通过循环读取每题保存的录音评判结果，两项都带✔时计为正确
		 */
		for (int i = 0; i < listIndex.size(); i++) {
			SharedPreferences spf = getSharedPreferences("speakJudegs" + i,
					Context.MODE_PRIVATE);
			DbListens dbListens = new DbListens();
			int index = Integer.parseInt(listIndex.get(i));
			String zuhe = listFiles.get(index);				
			dbListens.setAccountId(accountId);
			dbListens.setHanzi(zuhe);	
			listStr.add(zuhe);
			dbListens.setPinyin(pinYin);
		
			int type = 0;
			String result;
			String path;
			if (spf != null) {
				// An item counts as recorded only when recordPath is non-empty; it then gets type
				// 1, otherwise 0. A record such as "x✔;y✔" adds to count, while "x✔;y" or a record
				// without ';' does not.
				result = spf.getString("record", "未评判");
				path = spf.getString("recordPath", "");
				if (!"".equals(path)) {
					if (result.contains(";")) {
						List<String> listStrs = SplitStringUtil
								.splitString(result, ";");
						if (listStrs.get(0).contains("✔") && listStrs.get(1).contains("✔")) {
							count += 1;
						}
					}
					type = 1;
					recordedCount++;
				}
				
			} else {
				result = "未评判";
				path = "";type = 0;

			}
			dbListens.setPath(path);
			dbListens.setResult(result);
			dbListens.setResultsType(type);
			listWenZis.add(dbListens);

		}
		L.d("TAG", "对比文字" + listWenZis.toString());
		/*
		 * 加载结果数据源
		 */
		DbSpeakAdapter adapter = new DbSpeakAdapter(listWenZis, context,
				token,course,paidOrMobile);
		listview.setAdapter(adapter);
		/*
		 * 计算正确数目和正确率
		 */
		
		tvScore.setText("得分:" + count + "/" + listIndex.size());
		// Integer division truncates: 2 correct out of 3 gives 200/3 = 66%.
		tvCorrectrate.setText("正确率:" + count * 100 / (listIndex.size())
				+ "%");
		/*
		 * 提交按钮，通过handler发送提交消息
		 */
		Button btn = (Button) findViewById(R.id.db_btn_commit1);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// on a worker thread, so the uploads in buildCommitStr do not hold up the screen
				new Thread(new Runnable() {
					@Override
					public void run() {
						// handlerMessage is called directly on this worker thread, not queued on
						// mHandler. That is why the empty-case toast below goes through
						// runOnUiThread.
						handlerMessage(mHandler.obtainMessage(COMMIT_REQUEST));
					}
				}).start();
			}
		});
		volley = new VolleyHttpclient(context);
		// Volley replies are delivered back to handlerMessage through this handler.
		volley.handler = new HandlerUtils.HandlerHolder(this);
		/*
		 * 返回按钮
		 */
		ImageView imgGoback = (ImageView) findViewById(R.id.dbimg_goback1);
		imgGoback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private List<String> readFile() {
		InputStreamReader inputReader;
		List<String> list = null;
		// If the asset cannot be read, the stack trace is printed and whatever lines were read so
		// far are returned.
		try {
			list = new ArrayList<String>();
			 inputReader = new InputStreamReader(context
					.getAssets().open("pclist.txt"));
			BufferedReader br = new BufferedReader(inputReader);
			String str;
			while ((str = br.readLine()) != null) {
				list.add(str);
			}
			br.close();
			inputReader.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case COMMIT_REQUEST:
			// Nothing is uploaded or posted when no item has a recording.
			if (recordedCount == 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastHelper.show(context, "没有资源可以提交!");
					}
				});
			} else if (buildCommitStr()) {
				String url = urlCommit + token;
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
				Map<String, String> map = new HashMap<String, String>();
				L.d("TAG", "saccountId = " + accountId);
				map.put("PID", accountId);
				map.put("Content", commitStr);
				map.put("RecordTime", df.format(new Date()));
				// The form has three fields: PID (the account id), Content (the JSON from
				// buildCommitStr) and RecordTime (the current local time).
				volley.postStringVolley(url, map);

			}
			break;
		case VOLLEY_ERROR:
			// A reply containing "签名无效" leads, once the dialog is confirmed, to LoginActivity; any
			// other error only shows a network toast.
			if (msg.obj.toString().contains("签名无效")) {
				showDialog(new DialogListener() {

					@Override
					public void sure() {
						Intent intent = new Intent(context,
								LoginActivity.class);
						intent.putExtra("date", "from homepage");
						startActivity(intent);
						finish();
					}
				});

			} else {
				/*
				 * 自定义Toast
				 */
				ToastHelper.show(context, "请检查网络是否连接！");
			}
			break;
		case VOLLEY_COMMIT:

			// A reply without "success" is ignored and the screen stays open.
			if (msg.obj.toString().contains("success")) {

				/*
				 * 将数据存入到数据库中
				 */
				final MyDatabaseHelper mDbHelper = new MyDatabaseHelper(
						context, "ComitResultdb.db", null, 2);
				SQLiteDatabase db = mDbHelper.getWritableDatabase();

				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
				String time = df.format(new Date());
				ContentValues values = new ContentValues();
				typedb = "构音障碍康复训练——音位对比";
				values.put("type", typedb);
				values.put("comittime", time);
				// "n" marks the new submission record as unread.
				values.put("hasread", "n");
				db.insert("comitresult", null, values);
				
				db.close();
				/*
				 * 在提交成功后清除sharePrefrence中保存的评判结果
				 */
				for (int i = 0; i < listStr.size(); i++) {
					// This clears speakJudegs0 to speakJudegsN-1, the same files onCreate read, so
					// a later visit starts unjudged.
					SharedPreferences userSettings = getSharedPreferences(
							"speakJudegs" + i, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = userSettings.edit();
					editor.clear();
					editor.apply();
					ToastHelper.show(context, "提交成功！");
				}
				this.finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 拼装音位对比结果并上传录音; false, with the network error shown, when a recording could not
	 * be uploaded
	 */
	private boolean buildCommitStr() {

		// pinYin is expected as two parts split by "/", e.g. "b/p" gives Item1 "b" and Item2 "p".
		// Each word line is split the same way into its two texts.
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
			String hanzi = listWenZis.get(i).getHanzi();

			Map<String, Object> mapListen = new HashMap<String, Object>();
			// AnswerState is the type set in onCreate: 1 when recorded, 0 otherwise.
			mapListen.put("AnswerState", listWenZis.get(i).getResultsType());

			List<String> hanzis = SplitStringUtil.splitString(hanzi, "/");
			Map<String, Object> mapcont = new HashMap<String, Object>();
			for (int itemNo = 1; itemNo < 3; itemNo++) {
				ItemsInfo itinfo = new ItemsInfo();
				itinfo.setAudioType(0);
				itinfo.setCharacterUrl("");
				itinfo.setImageType(0);
				itinfo.setImageUrl("");
				itinfo.setText(hanzis.get(itemNo - 1));
				mapcont.put("Item" + itemNo, itinfo);
			}
			listContents.add(mapcont);
			listAnswerStates.add(mapListen);
			SharedPreferences userSettings = getSharedPreferences(
					"speakJudegs" + i + "", Context.MODE_PRIVATE);
			String record = userSettings.getString("record", null);
			String path = userSettings.getString("recordPath", null);
			String recordFilePath = "";
			// path is null only when no recordPath key exists. Otherwise the file is uploaded with
			// PostObjectSample and its returned location goes into RecordFilePath.
			if (path != null) {
				PostObjectSample ossPostObject = new PostObjectSample(path);
				try {
					recordFilePath = ossPostObject.PostObject();
				} catch (Exception e) {
					e.printStackTrace();
					// The first failed upload aborts the whole build, so nothing is posted, and
					// the error is shown through the VOLLEY_ERROR branch.
					mHandler.obtainMessage(VOLLEY_ERROR, e.toString()).sendToTarget();
					return false;
				}
			} else {
				recordFilePath = null;
			}
			Map<String, Object> speakmap = new HashMap<String, Object>();
			speakmap.put("RecordFilePath", recordFilePath);
			speakmap.put("AssessResult", record);
			speakmap.put("Error", null);
			listSpeaks.add(speakmap);
		}

		// The result is a one-element JSON array whose object holds Phonemes, ContrastWordList,
		// ListenResults and SpeakResults. The last three lists are index-aligned per item.
		commitStr = "[{\"Phonemes\": " + JSON.toJSONString(items) + " ,"
				+ "\"ContrastWordList\":" + JSON.toJSONString(listContents)
				+ "," + "\"ListenResults\":"
				+ JSON.toJSONString(listAnswerStates) + ","
				+ "\"SpeakResults\":" + JSON.toJSONString(listSpeaks) + "}]";
		L.d("TAG", commitStr);
		return true;
	}
}
