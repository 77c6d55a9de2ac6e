/*
 * Shows the result of one training session and uploads it to the server. onCreate picks a layout
 * by paidOrMobile, initview binds the views and the close, back and upload buttons, and initData
 * reads the launching Intent's "Date" bundle, fills the header, computes the average reaction time
 * and overall accuracy and feeds the list adapter. Pressing upload queues message 1001 and calls
 * commitData, which turns the results into the JSON text commitStr in a shape chosen by
 * markString. handlerMessage posts that text with the stored token, and on a reply containing
 * "success" it logs the upload in a local SQLite table and closes. funcResult and listValue are
 * read together by index throughout, so they are expected to line up entry for entry.
 */
package com.example.earlylanguage.result;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.HomePageActivity;
import com.example.earlylanguage.R;
import com.example.earlylanguage.TestActivity;
import com.example.earlylanguage.adapter.TLTResultAdapter;
import com.example.earlylanguage.dialoginterface.DialogListener;
import com.example.earlylanguage.entity.Results;
import com.example.earlylanguage.entity.StudyWord;
import com.example.earlylanguage.entity.YuyanJibenBean;
import com.example.earlylanguage.jdbc.MyDatabaseHelper;
import com.example.earlylanguage.login.LoginActivity;
import com.example.earlylanguage.sharepreferences.SharePreUtils;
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

/**
 * Implementing the listener lets both mHandler and the handler given to volley deliver their
 * messages to handlerMessage.
 */
public class ResultActivity extends BaseActivity implements HandlerUtils.OnReceiveMessageListener{
	private Context context;
	private TextView userNameTX,timeTX,trainsProjectTX,targetAccuracyTX,timeLimitTX,totalAverageTimeTX,totalAccuracyTX;
	private String userName,trainsProject="";
	private ListView listView;
	private String targetAccuracy ,workTime ,value ,markString,grade;
	/**
	 * Whole-number percentage computed once in initData; it is shown on screen and reused by the
	 * ciyurenzhi and 句子认识 payloads.
	 */
	private int totalAccuracy;
	private VolleyHttpclient volley;
	/**
	 * The token is appended at submit time by the 1001 case.
	 */
	private String urlCommit = "https://api.service.example/Rehabilitation/SubmitResult?token=";
	private ArrayList<Results> funcResult = null;
	private ArrayList<String> listValue = null;
	private StudyWord studyWord = null;
	private String typedb = null;
	private MyDatabaseHelper mDbHelper;
	/**
	 * Stays at this initial value unless markString matches one of the branches in commitData, and
	 * whatever it holds is sent as Content.
	 */
	private String commitStr = "dddddddd";
	private List<YuyanJibenBean> listbeans = new ArrayList<YuyanJibenBean>();
	private HandlerUtils.HandlerHolder mHandler = new HandlerUtils.HandlerHolder(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (paidOrMobile) {
			setContentView(R.layout.reslut_activity);
		}else {
			setContentView(R.layout.mbreslut_activity);
		}
	
		// initview must run first, because initData writes into the views it looks up and uses the
		// context it sets.
		initview();
		initData();
	}
	
	/**
	 * Each time value in Results is an integer string that most branches divide by 100 and label
	 * 秒, so "250" becomes 2.5. Only one branch runs, chosen by exact match on markString.
	 */
	private void commitData(String markString) {
		if (markString.equals("ciyurenzhi")) {
			listbeans.clear();
			for (int i = 0; i < funcResult.size(); i++) {
				float time;
				String accuracy = funcResult.get(i).getAccuracy();
				YuyanJibenBean yyjbeans = new YuyanJibenBean();
				// For example "150" gives 1.5 and "1.5秒", while "0" gives 0.0 and is shown as
				// "--".
				time = Integer.parseInt(funcResult.get(i).getTime()) / 100.000F;
				if (time == 0.000F) {
					yyjbeans.setReactTime("--");
				}else {
					yyjbeans.setReactTime(time + "秒");
				}
				yyjbeans.setItemName(listValue.get(i));
				yyjbeans.setDisplayName(null);
				yyjbeans.setRightPercent(accuracy);
				listbeans.add(yyjbeans);
			}
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("UserName", userName);
			map.put("TrainRecordTime", df.format(new Date()));
			map.put("TrainInfo",trainsProject);
			map.put("TrainAccuracy",targetAccuracy+"%");
			map.put("TrainTimeLimit",workTime+"秒");
			map.put("AverageReactTime",value);
			map.put("WholeRightPercent", totalAccuracy + "%");
			// fastjson serializes the bean list as a JSON array, so each bean becomes one element
			// of TrainResultCollection.
			map.put("TrainResultCollection", listbeans);
			commitStr = JSON.toJSONString(map);
		}else if (markString.equals("ciyurenshi")) {
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < listValue.size(); i++) {
				String accuracy = funcResult.get(i).getAccuracy();
				int answerState;
				// A result such as "1/1" gives state 1 and "0/1" gives state 0, because the check
				// looks for any "0" character in the accuracy text.
				if (accuracy.contains("0")) {
					answerState = 0;
				}else {
					answerState = 1;
				} 
				Map<String,Object> map = new HashMap<String, Object>();
				map.put("Category", trainsProject);
				map.put("Word", listValue.get(i));
				// Each word is emitted twice, as Index 1 and Index 2, with the same answer state
				// and reaction time.
				map.put("Index", 1);
				map.put("AnswerState", answerState);
				// Unlike the other branches, the time is multiplied by 10, so "250" becomes
				// 2500.0.
				map.put("ReactionTime", Integer.parseInt(funcResult.get(i).getTime()) * 10.000F);
				list.add(map);
				Map<String,Object> map2 = new HashMap<String, Object>();
				map2.put("Category", trainsProject);
				map2.put("Word", listValue.get(i));
				map2.put("Index", 2);
				map2.put("AnswerState", answerState);
				map2.put("ReactionTime", Integer.parseInt(funcResult.get(i).getTime()) * 10.000F);
				list.add(map2);
			}
			// The JSON is assembled by hand: workTime goes in unquoted, so it must already be
			// numeric text, and TargetAccuracy becomes a fraction, for example "80" gives 0.8.
			commitStr = "{\"SettingInfo\": " + "{\"PhraseProperty\": " + 1 +","+"\"TrainingLevel\": " + 0 + ",\"ContainsCartoon\": " + false + ",\"ResponseTime\": " + workTime
					+ ",\"TargetAccuracy\": " + Integer.parseInt(targetAccuracy)/100.0000F + ",\"TrainingTextList\": [" + "{\"Category\":\"" 
					+ trainsProject + "\"" +","+ "\"WordList\":" + "[]" +","+ "\"Sentence\":" + "[]"+ "}" +"]"+ "} " + ",\"ViewModelInfoList\":" 
					+ JSON.toJSONString(list) + "}";
		}else if (markString.equals("phrase")) {
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < listValue.size(); i++) {
				Map<String,Object> map = new HashMap<String, Object>();
				map.put("PhraseType", getPhraseType());
				map.put("Content", listValue.get(i));
				map.put("IsChecked", true);
				map.put("AverageTime",Integer.parseInt(funcResult.get(i).getTime())/100.0000F + "");
				// CorrectTime is the number before the slash in the accuracy text, so "2/3" gives
				// 2; Integer.parseInt throws if that part is not a number.
				map.put("CorrectTime",Integer.parseInt(SplitStringUtil.splitString(funcResult.get(i).getAccuracy(),"/").get(0)));
				map.put("SymbolVisibility",2);
				list.add(map);
			}
			// The settings always carry PhraseType 0, while each item carries the type that
			// getPhraseType derives from trainsProject.
			commitStr = "{\"SettingInfo\": " + "{\"PhraseType\": " + 0 + ",\"TrainingLevel\": " + 0 + ",\"LearningTimeLimit\": \"" + workTime
					+ "\",\"TrainingTimeLimit\": \"" + workTime + "\",\"TargetAccuracy\": \"" + targetAccuracy + "\" }" + ",\"ViewModelInfoList\":" + 
					JSON.toJSONString(list) + "}";
		}else if (markString.equals("句子认识")) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.SIMPLIFIED_CHINESE);
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < listValue.size(); i++) {
				String accuracy = funcResult.get(i).getAccuracy();
				Map<String,Object> map = new HashMap<String, Object>();
				map.put("ItemName", listValue.get(i));
				map.put("ReactTime", Integer.parseInt(funcResult.get(i).getTime())/100.0000F + "");
				map.put("RightPercent",accuracy);
				map.put("DisplayName","");
				list.add(map);
			}
			String accuracyText = targetAccuracy+"%";
			// Same fields as the ciyurenzhi payload, but built by string joining, with the time
			// formatted in the Chinese locale and each ReactTime as a plain number string.
			commitStr = "{\"UserName\": " + "\"" + userName + "\""  + ",\"TrainRecordTime\": " + "\"" + df.format(new Date()) + "\"" + ",\"TrainInfo\": " + "\"" + trainsProject + "\""
					+ ",\"TrainAccuracy\":" + "\"" + accuracyText + "\""+ ",\"TrainTimeLimit\": " + "\"" + workTime + "秒" + "\"" + 
					",\"AverageReactTime\": " + "\""+ value + "\"" + ",\"WholeRightPercent\": " + "\"" + totalAccuracy + "%" + "\"" + 
					",\"TrainResultCollection\":" + JSON.toJSONString(list) + "}";
		}else if (markString.equals("句子认知")) {
			int sentenceType;
			// "多了什么" maps to sentence type 0 and every other project maps to 1.
			if (trainsProject.equals("多了什么")) {
				sentenceType = 0;
			}else {
				sentenceType = 1;
			}
			Map<String,Object> mapset = new HashMap<String, Object>();
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < listValue.size(); i++) {
				Map<String,Object> map = new HashMap<String, Object>();
				map.put("SentenceType", sentenceType);
				// grade is read in initData only when markString is "句子认知", which is the only
				// branch that uses it.
				map.put("DiffcultyLevel", Integer.parseInt(grade));
				map.put("Content", listValue.get(i));
				map.put("IsChecked", true);
				map.put("AverageTime", Integer.parseInt(funcResult.get(i).getTime())/100.0000F + "秒");
				map.put("SymbolVisibility", 2);
				map.put("CorrectTime",Integer.parseInt(SplitStringUtil.splitString(funcResult.get(i).getAccuracy(),"/").get(0)));
				// Total and SymbolVisibility are fixed values, the same for every item.
				map.put("Total",3);
				map.put("IsEnabled",false);
				list.add(map);
			}
			mapset.put("SentenceType", sentenceType);
			mapset.put("TrainingType", 0);
			mapset.put("TrainingLevel", 2);
			mapset.put("TrainingTimeLimit", workTime);
			mapset.put("TargetAccuracy", targetAccuracy);
			
			commitStr = "{\"SettingInfo\": " + JSON.toJSONString(mapset) + ",\"ViewModelInfoList\": " + JSON.toJSONString(list) + "}";
		}else if (markString.equals("studyessay")) {
				List<Object> list = new ArrayList<Object>();
				for (int i = 0; i < listValue.size(); i++) {
					Map<String,Object> map = new HashMap<String, Object>();
					// Each item is sent with PassageType 4, while the settings block sends
					// PassageType 0.
					map.put("PassageType", 4);
					map.put("Content", listValue.get(i));
					map.put("IsChecked", true);
					map.put("AverageTime",Integer.parseInt(funcResult.get(i).getTime())/100.0000F + "");
					map.put("SymbolVisibility",2);
					map.put("CorrectTime", Integer.parseInt(SplitStringUtil.splitString(funcResult.get(i).getAccuracy(),"/").get(0)));
					list.add(map);
				}
				Map<String,Object> mapset = new HashMap<String, Object>();
				mapset.put("PassageType", 0);
				mapset.put("TrainingLevel", 0);
				mapset.put("LearningLaguageLevel", 0);
				mapset.put("TrainingLaguageLevel", 0);
				mapset.put("TrainingTimeLimit", workTime);
				mapset.put("TargetAccuracy", targetAccuracy);
				mapset.put("LearningTimeLimit", "");
				commitStr = "{\"SettingInfo\": " + JSON.toJSONString(mapset) + ",\"ViewModelInfoList\": " + JSON.toJSONString(list) + "}";
		}
		L.d("TAG", "commitStr=" + commitStr);
	}
	
	
	/**
	 * Maps the five phrase-structure names to 0 to 4; any other name falls back to 0, the same
	 * code as "并列".
	 */
	private int getPhraseType() {
		int i = 0;
		if (trainsProject.equals("并列")) {
			i = 0;
		}else if (trainsProject.equals("动宾")) {
			i = 1;
		}else if (trainsProject.equals("主谓")) {
			i = 2;
		}else if (trainsProject.equals("偏正")) {
			i = 3;
		}else if (trainsProject.equals("介宾")) {
			i = 4;
		}
		return i;
		
	}


	private void initview() {
		context = this;
		userNameTX = (TextView) findViewById(R.id.username);
		timeTX = (TextView) findViewById(R.id.time);
		trainsProjectTX = (TextView) findViewById(R.id.trainsproject);
		targetAccuracyTX = (TextView) findViewById(R.id.targetaccuracy);
		timeLimitTX = (TextView) findViewById(R.id.timelimit);
		totalAverageTimeTX = (TextView) findViewById(R.id.total_average_time);
		totalAccuracyTX = (TextView) findViewById(R.id.total_accuracy);
		listView = (ListView) findViewById(R.id.listview);
		volley = new VolleyHttpclient(context);
		// The volley client gets its own holder bound to this activity, so network replies 3001
		// and 9001 also reach handlerMessage.
		volley.handler = new HandlerUtils.HandlerHolder(this);
		ImageView closeImageView = (ImageView)findViewById(R.id.img_close);
		closeImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Close leaves for the home page in the paidOrMobile layout and for TestActivity
				// otherwise, and finishes this screen in both cases.
				if (paidOrMobile) {
					Intent intent = new Intent(context, HomePageActivity.class);
					startActivity(intent);
					finish();
				}else {
					Intent intent = new Intent(context, TestActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
		ImageView backImageView = (ImageView) findViewById(R.id.img_back);
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		ImageView commit = (ImageView) findViewById(R.id.img_upload);
		commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The message is queued and handled only after this click handler returns, so
				// commitData below has already rebuilt commitStr when case 1001 reads it.
				mHandler.sendEmptyMessage(1001);
				commitData(markString);
			}
		});
	
	}
	
	private void initData() {
		// The launching Intent must carry extras holding a Bundle under "Date"; getExtras returns
		// null when there are none, and the chained get would then throw.
		Bundle bundle = (Bundle) getIntent().getExtras().get("Date");
		studyWord = (StudyWord) bundle.getSerializable("studyWord");
		typedb = bundle.getString("typedb");
		// createTime is used directly, so the StudyWord in the bundle must have it set.
		String createTime = studyWord.getCreateTime();
		// A timestamp containing "T" is cut at the first "." (if any) and the "T" turned into a
		// space, so "yyyy-MM-ddTHH:mm:ss.fff" and "yyyy-MM-ddTHH:mm:ss" become "yyyy-MM-dd HH:mm:ss".
		if (createTime.contains("T")) {
			createTime = createTime.split("\\.")[0].replace("T", " ");
		}
		timeTX.setText(createTime);
		userName = SharePreUtils.readUserPTName(context);
		userNameTX.setText(userName);
		trainsProject = bundle.getString("TrainsProject");
		trainsProjectTX.setText(trainsProject);
		markString = bundle.getString("marktrain");
		// markString comes from "marktrain" and is dereferenced here, so it must be present.
		if (markString.equals("句子认知")) {
			grade = bundle.getString("grade");
		}
		targetAccuracy = bundle.getString("Accuracy");
		targetAccuracyTX.setText(targetAccuracy+"%");
		workTime = bundle.getString("WorkTime");
		timeLimitTX.setText(workTime+"秒");
		listValue = bundle.getStringArrayList("listValue");
		L.d("TAG", "结果字符=" + listValue.toString());
		funcResult = (ArrayList<Results>) bundle.getSerializable("listResult");
		int totalTime = 0; 
		float averagetime;
		if (funcResult.size() > 0) {
			for (int i = 0; i < funcResult.size(); i++) {
				int number = Integer.parseInt(funcResult.get(i).getTime());
				totalTime = totalTime + number;
			}
			// The sum of the hundredths values is divided by count × 100; for example "150" and
			// "250" give 400 / 200 = 2.0, shown as "2.00秒".
			averagetime = Float.valueOf(totalTime) / (funcResult.size() * 100);
			String averagevalue = new DecimalFormat("#.00").format(averagetime);
			// The "#.00" pattern drops the leading zero, so 0.5 formats as ".50" and the prefix
			// turns it into "0.50秒".
			if (averagetime < 1.000000F) {
				value = "0" + averagevalue + "秒";
			}else {
				value = averagevalue + "秒";
			}
		}else {
			// With no results the average is shown as "--" instead of dividing by zero.
			value = "--";
		}
		totalAverageTimeTX.setText(value);
		int molecule = 0; 
		int denominators = 0;
		for (int i = 0; i < funcResult.size(); i++) {
			// Each accuracy is "correct/total", and numerators and denominators are summed
			// separately; "2/3" and "1/2" give 3/5, so 300 / 5 = 60.
			List<String> af = SplitStringUtil.splitString(funcResult.get(i).getAccuracy(), "/");
			molecule = molecule + Integer.parseInt(af.get(0));
			denominators = denominators + Integer.parseInt(af.get(1));
		}
		// Integer division truncates, so 1/3 gives 33; an empty result list gives 0.
		totalAccuracy = denominators == 0 ? 0 : (molecule * 100) / denominators;
		totalAccuracyTX.setText(totalAccuracy + "%");
		// The adapter gets the same two parallel lists, so the rows follow the order of listValue
		// and funcResult.
		TLTResultAdapter adapter = new TLTResultAdapter(listValue, context, paidOrMobile, funcResult);
		listView.setAdapter(adapter);
	}

	@Override
	public void handlerMessage(Message msg) {
		// 1001: submit results, 3001: network error, 9001: server response
		switch (msg.what) {
		case 1001:
			// With no results nothing is posted and only a toast is shown.
			if (funcResult.size() == 0) {
				ToastHelper.show(context, "没有资源可以提交!");
			}else {
				String url = urlCommit + readToken();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.SIMPLIFIED_CHINESE);
				Map<String, String> map = new HashMap<String, String>();
				// PID identifies the study record this result belongs to; Content carries the JSON
				// built by commitData.
				map.put("PID", studyWord.getID());
				map.put("Content", commitStr);
				map.put("RecordTime", df.format(new Date()));
				volley.postStringVolley(url, map);
			}
			break;
		case 9001:
			// Success is decided by finding the substring "success" anywhere in the reply text.
			if (msg.obj.toString().contains("success")) {
				ToastHelper.show(context, "上传成功！");
				// The database is opened here rather than in onCreate, so it is touched only after
				// a successful upload, and it is closed right after the single insert.
				mDbHelper = new MyDatabaseHelper(context, "ComitResultdb.db", null, 2);
				SQLiteDatabase db = mDbHelper.getWritableDatabase();
				SimpleDateFormat df1= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.SIMPLIFIED_CHINESE);
				String time = df1.format(new Date());
				ContentValues values = new ContentValues();
				values.put("type",typedb);
				values.put("comittime",time);
				// Each successful upload adds one row holding typedb, the upload time and hasread
				// "n".
				values.put("hasread","n");
				db.insert("comitresult", null, values);
				db.close();
				finish();
			}else {
				// A reply containing "签名无效" offers a dialog whose confirm opens LoginActivity; any
				// other failed reply leaves the screen open with no message.
				if (msg.obj.toString().contains("签名无效")) {
					showDialog(new DialogListener() {
						
						@Override
						public void sure() {
							Intent intent = new Intent(context, LoginActivity.class);
							intent.putExtra("date","from homepage");
							startActivity(intent);
							finish();
						}
					});
				}
			}
			break;
		case 3001:
			// 3001 comes from the volley client when the request itself fails, and it only shows a
			// connection toast.
			ToastHelper.show(context, "请检查网络是否连接！");
			break;
		default:
			break;
		}
	}

}
