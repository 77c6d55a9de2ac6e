/*
 * Shows the per-character results of one articulation training round and submits them to the
 * server. onCreate reads each character's saved judgment and recording path from SharedPreferences
 * files named "judegs" + pinyin + index, then fills the list and the accuracy label. Pressing
 * submit runs code 1001 on a worker thread: it uploads each recording through PostObjectSample and
 * posts the collected results with Volley. Code 9001 handles the server's reply and 3001 handles a
 * request error. After a successful reply, a row is written to a local SQLite table and the
 * preference files are cleared.
 */
package com.example.earlylanguage.result;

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

import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.R;
import com.example.earlylanguage.alicloud.PostObjectSample;
import com.example.earlylanguage.dialoginterface.DialogListener;
import com.example.earlylanguage.entity.GyResults;
import com.example.earlylanguage.entity.PAResult;
import com.example.earlylanguage.entity.PATrainingText;
import com.example.earlylanguage.gouyinadapter.ResultAdapter;
import com.example.earlylanguage.jdbc.MyDatabaseHelper;
import com.example.earlylanguage.login.LoginActivity;
import com.example.earlylanguage.utils.HandlerUtils;
import com.example.earlylanguage.utils.L;
import com.example.earlylanguage.utils.SplitStringUtil;
import com.example.earlylanguage.utils.ToastHelper;
import com.example.earlylanguage.utils.VolleyHttpclient;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

//构音训练结果页
public class GyResultActivity extends BaseActivity implements HandlerUtils.OnReceiveMessageListener {

	private List<GyResults> list;
	private String token;
	private String pinyin;
	/**
	 * Scratch fields reused by both the onCreate loop and the 1001 loop; each iteration overwrites
	 * them, so they only hold the last character's values afterwards.
	 */
	private String record, path;
	private ArrayList<String> listStr;
	private String accountId;
	private VolleyHttpclient volley;
	private Context context;
	private String urlCommit = "https://api.service-host.example/Rehabilitation/SubmitResult?token=";

	// 用于发送到数据库记录提交时间的标识符
	private String typedb = null;

	// 初始化handler
	private Handler mHandler = new HandlerUtils.HandlerHolder(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity must be started with an extras bundle under "Date" carrying token, pinyin,
		// type, accountId and hanziList; without it this line or the reads below fail.
		Bundle bundle = (Bundle) getIntent().getExtras().get("Date");
		// 根据 paidOrMobile 选择不同的布局
		if (paidOrMobile) {
			setContentView(R.layout.gyresult_layout);
		} else {
			setContentView(R.layout.mbgyresult_layout);
		}

		context = this;
		ListView listView = (ListView) findViewById(R.id.lv_result);//结果列表
		TextView tvZhengQuelv = (TextView) findViewById(R.id.tv_zquelv);//正确率
		Button btnCommit = (Button) findViewById(R.id.btn_commit);//提交
		
		ImageView imaBack = (ImageView) findViewById(R.id.img_resback);

		token = (String) bundle.get("token");//登录凭证
		pinyin = (String) bundle.get("pinyin");
		String type = (String) bundle.get("type");
		accountId = (String) bundle.get("accountId");

		// 设置提交数据内容的类型
		typedb = "构音障碍康复训练——音位习得";

		list = new ArrayList<GyResults>();

		// 将需要测评的汉字转成数组以方便遍历操作
		String hanZis = (String) bundle.get("hanziList");

		// The index of each entry is also the suffix of its preference file, so the order here
		// must match the order in which the results were saved.
		listStr = (ArrayList<String>) SplitStringUtil.splitString(hanZis, ",");
		L.d("TAG", "字符数组长度="+listStr.size());
		String regEx1 = "[\\u4e00-\\u9fa5]";
		int count = 0;

		// 遍历汉字以读取保存的结果
		for (int i = 0; i < listStr.size(); i++) {
			GyResults results = new GyResults();
			// Each character has its own preference file, for example "judegsba0", "judegsba1" for
			// pinyin "ba".
			SharedPreferences userSettings = getSharedPreferences(
					"judegs" + pinyin + i, 0);
			record = userSettings.getString("record", null);
			path = userSettings.getString("recordPath", null);

			// Only the exact judgment "正确" counts toward accuracy; a null entry (never judged)
			// counts as not correct.
			if ((record != null) && (record.equals("正确"))) {
				++count;
			}

			String str = SplitStringUtil.matchResult(regEx1, listStr.get(i));

			results.setHanzi(str);
			results.setPinyin(pinyin);
			results.setResult(record);
			results.setPath(path);
			list.add(results);
		}

		// 从正确率大于0的时候进行测算
		if (count != 0) {
			// The multiplication happens before the division, so integer overflow is not a concern
			// at these sizes. For example, 3 correct out of 8 gives 300/8 = 37.5, shown as
			// "37.5%". The ".0" pattern drops the leading zero, so 1 of 200 shows ".5%". When
			// count is 0, the label keeps its layout text.
			float zhenQuelv = (float) (count * 100) / listStr.size();
			// 保留一位小数
			DecimalFormat decimalFormat = new DecimalFormat(".0");
			String p = decimalFormat.format(zhenQuelv);

			tvZhengQuelv.setText("正确率：" + p + "%");
		}

		ResultAdapter reAdapter = new ResultAdapter(this, list, pinyin,
				hanZis, type, token, accountId, paidOrMobile);
		listView.setAdapter(reAdapter);

		// 初始化Volley网络框架
		volley = new VolleyHttpclient(this);
		// Volley reports its results through this handler, which routes them into handlerMessage
		// as codes 9001 and 3001.
		volley.handler = new HandlerUtils.HandlerHolder(this);

		btnCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Submitting is handled in handlerMessage under code 1001, on a worker thread, so the
				// uploads there do not hold up the screen.
				new Thread(new Runnable() {
					@Override
					public void run() {
						handlerMessage(mHandler.obtainMessage(1001));
					}
				}).start();
			}
		});

		imaBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GyResultActivity.this.finish();
			}
		});
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		// 提交评测结果
		case 1001:
			try {

				// 统计评测结果的条数
				int count = 0;
				ArrayList<PAResult> resultList = new ArrayList<PAResult>();

				for (int i = 0; i < listStr.size(); i++) {
					// The trailing "" does not change the name, so this reads the same files that
					// onCreate read.
					SharedPreferences userSettings = getSharedPreferences("judegs" + pinyin + i + "" , 0);
					record = userSettings.getString("record", null);
					path = userSettings.getString("recordPath", null);

					// Here count means characters that have a recording, not correct ones. Every
					// index still adds one PAResult, so resultList stays aligned with textList.
					if (path != null) {
						++count;

						// 调用OSS提供的SDK上传文件
						PostObjectSample ossPostObject = new PostObjectSample(path);
						String recordFilePath = ossPostObject.PostObject();

						// A failed upload keeps its slot too, with the judgment and no path.
						PAResult paResult = new PAResult();

						paResult.setAssessResult(record);
						paResult.setRecordFilePath(recordFilePath);
						resultList.add(paResult);

					} else {
						PAResult paResult = new PAResult();

						paResult.setAssessResult(null);
						paResult.setRecordFilePath(null);
						resultList.add(paResult);
					}

				}

				// This code runs on the worker thread started by the submit button, so the toast
				// has to be posted to the UI thread.
				if (count == 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastHelper.show(context, "没有资源可以提交");
						}
					});
				} else {
					// 生成提交内容结构实体类
					PATrainingText pat = new PATrainingText();
					pat.setPhoneme(pinyin);
					pat.setResultList(resultList);
					pat.setTextList(listStr);

					String url = urlCommit + token;

					// 提交时间
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);

					Map<String, String> map = new HashMap<String, String>();
					map.put("PID", accountId);
					// The whole training payload goes as the string form of PATrainingText. Its
					// format is defined by that class's toString.
					map.put("Content", pat.toString());
					map.put("RecordTime", df.format(new Date()));

					// 调用网络框架去进行数据提交
					volley.postStringVolley(url, map);
				}

			} catch (Exception e) {
				// Any failure, including an upload error, is only printed, and the user sees no
				// message.
				e.printStackTrace();
			}
			break;
		// 请求出错
		case 3001:

			// The invalid-signature error text means the token is no longer accepted. Confirming
			// the dialog sends the user back to login and closes this screen.
			if (msg.obj.toString().contains("签名无效")) {
				showDialog(new DialogListener() {

					@Override
					public void sure() {
						Intent intent = new Intent(
								GyResultActivity.this.context,
								LoginActivity.class);
						intent.putExtra("date", "from homepage");
						startActivity(intent);
						GyResultActivity.this.finish();
					}
				});
			} else {

				ToastHelper.show(context, "请检查网络是否连接！");
			}
			break;
		// 提交返回结果
		case 9001:
			// A reply without "success" is ignored, so the saved results stay in place and can be
			// submitted again.
			if (msg.obj.toString().contains("success")) {
				ToastHelper.show(this, "上传成功！");

				// 设置上传记录信息进数据库
				MyDatabaseHelper mDbHelper = new MyDatabaseHelper(context,
						"ComitResultdb.db", null, 2);
				SQLiteDatabase db = mDbHelper.getWritableDatabase();

				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
				String time = df.format(new Date());

				ContentValues values = new ContentValues();
				values.put("type", typedb);
				values.put("comittime", time);
				values.put("hasread", "n");

				// hasread "n" marks the new submission record as unread for whatever screen lists
				// the comitresult rows.
				db.insert("comitresult", null, values);
				db.close();

				// 清空评测结果数据
				for (int i = 0; i < listStr.size(); i++) {
					// Clearing happens only after a successful reply, so the same results are not
					// submitted twice.
					SharedPreferences userSettings = getSharedPreferences(
							"judegs" + pinyin + i + "", 0);
					SharedPreferences.Editor editor = userSettings.edit();
					editor.clear();
					editor.apply();
				}

				GyResultActivity.this.finish();

			}
			break;
		default:
			break;
		}
	}
}
