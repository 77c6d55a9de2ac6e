/*
 * Shows the word pairs chosen for a sound-contrast session and lets the user start it. onCreate
 * reads the course indices, looks each one up among the lines of the asset pclist.txt, and shows
 * them with the pinyin, date and trainer name. The action button opens a DbChoiseFragement dialog.
 * Its listen choice starts DbListenActivity and its speak choice starts DbSpeakActivity, and both
 * pass the same accountId, pinYin, course, token and index 0 in a Bundle under "initials".
 */
package com.example.earlylanguage.gouyin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.R;
import com.example.earlylanguage.framgement.DbChoiseFragement;
import com.example.earlylanguage.sharepreferences.SharePreUtils;
import com.example.earlylanguage.utils.SplitStringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 音位数据库对比的一些界面显示
 */
public class DbShowCizuActivity extends BaseActivity {
	
	private TextView tvPinyin;
	private TextView tvDateTime;
	private TextView tvTrainer;
	private TextView tvCizu;
	private Button btn;
	private String type = null;
	private String token=null;
	private String pid=null;
	private String pinYin =null;
	private String course;
	private Context context;
	private String accountId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// paidOrMobile picks the layout, and the true case also locks the screen to landscape.
		if (paidOrMobile) {
			//横屏显示
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(R.layout.db_showcizu_layout);
		}else{
			setContentView(R.layout.mbdb_showcizu_layout);
		}
		context = this;
		Intent intent = getIntent();
		Bundle bundle = (Bundle) intent.getExtras().get("initials");
		accountId = (String) bundle.get("accountId");
		pinYin = (String) bundle.get("pinYin");
		String time = (String) bundle.get("time");
		type = (String) bundle.get("type");
		String teacherName = (String) bundle.get("teacherName");
		token = (String) bundle.get("token");
		pid = bundle.getString("pid");
		// The pid from the extras is saved before the screen is built, so later screens can read
		// it through SharePreUtils.
		SharePreUtils.savePid(context, pid);
		course = (String) bundle.get("course");
		StringBuffer sbBuffer = new StringBuffer();
		List<String> listFiles = readFile();
		// Zero-based line indices, comma-separated, into the lines of pclist.txt.
		List<String> listIndexs = SplitStringUtil.splitString(course, ",");
		for(int i=0;i<listIndexs.size();i++){
			int index = Integer.parseInt(listIndexs.get(i));
			String hanzi = listFiles.get(index);
			// Each pair is followed by two backspace characters, which serve as the gap between
			// entries in the text view.
			sbBuffer.append(hanzi+"\b\b");
		}
		tvPinyin = (TextView)findViewById(R.id.db_pinyin);
		tvPinyin.setText(pinYin);
		tvDateTime = (TextView)findViewById(R.id.db_datetime);
		tvDateTime.setText("日期:"+time);
		tvTrainer = (TextView)findViewById(R.id.db_trainer);
		tvTrainer.setText("康复师:"+teacherName);
		tvCizu = (TextView)findViewById(R.id.db_cizu);
		tvCizu.setText(sbBuffer);
		btn = (Button)findViewById(R.id.db_doaction);
		btn.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				final DbChoiseFragement dbfg = new DbChoiseFragement();
				Bundle bundle = new Bundle();
				// The dialog gets the layout mode under the key "PaidOrMobile".
				bundle.putBoolean("PaidOrMobile", paidOrMobile);
				dbfg.setArguments(bundle);
				dbfg.show(getFragmentManager(), "TAG");
				dbfg.setCancekOnclickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dbfg.dismiss();
					}
				});
				//听音指图
				dbfg.setListenOnclickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The Bundle is rebuilt from this screen's fields under the "initials"
						// key, and index 0 starts the exercise at the first item.
						Intent intent = new Intent(context, DbListenActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("accountId", accountId);
						bundle.putString("pinYin", pinYin);
						bundle.putString("course", course);
						bundle.putInt("index", 0);
						bundle.putString("token", token);
						intent.putExtra("initials", bundle);
						context.startActivity(intent);
						dbfg.dismiss();
					}
				});
				//发音
				dbfg.setSpeakOnclickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Same extras as the listen choice, so either exercise sees the same
						// course and token.
						Intent intent = new Intent(context,DbSpeakActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("accountId", accountId);
						bundle.putString("pinYin", pinYin);
						bundle.putString("course", course);
						bundle.putInt("index", 0);
						bundle.putString("token", token);
						intent.putExtra("initials", bundle);
						context.startActivity(intent);
						dbfg.dismiss();
						dbfg.dismiss();
					}
				});
			}
		});
		ImageView goback = (ImageView)findViewById(R.id.db_goback);
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	/**
	 * 读取汉字数据库的文库文件
	 */
	private List<String> readFile(){
		// Lines are kept in file order, so a line's position in this list is the index that course
		// uses; if the asset cannot be opened, the list stays empty.
		List<String> list = null;
		try {
			list = new ArrayList<String>();
			InputStreamReader inputReader = new InputStreamReader(getAssets().open("pclist.txt"));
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
}
