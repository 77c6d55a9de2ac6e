/*
 * Shows the detail page of a phoneme-acquisition course and starts its practice. onCreate takes
 * the account, phoneme, course and trainer data from the "initials" bundle. It shows the matching
 * large initial image, and lists the Chinese characters of the chosen lines from the palist.txt
 * asset. The full chosen lines are collected in sBuffer and handed to PracticeActivity when the
 * practice button is pressed.
 */
package com.example.earlylanguage.gouyin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.R;
import com.example.earlylanguage.sharepreferences.SharePreUtils;
import com.example.earlylanguage.utils.DensityUtils;
import com.example.earlylanguage.utils.L;
import com.example.earlylanguage.utils.SplitStringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 音位习得详情页Activity
 * 
 *
 */
public class PySecondPageActivity extends BaseActivity {
	private Context context;

	private TextView tvDateTime;
	private TextView tvTrainer;

	private LinearLayout llLayout;

	private String type = null;
	private String token = null;
	private String pid = null;
	private String accountId;
	private String pinYin = null;
	/**
	 * Holds each selected palist.txt line followed by a comma, e.g. "line3,line5,". It is sent
	 * unchanged as "HanZiList".
	 */
	private StringBuffer sBuffer = new StringBuffer();

	/**
	 * Replaced in onCreate by 10 on the paidOrMobile layout and 8 otherwise. The value is in sp
	 * and is converted to px before use.
	 */
	private int textSize = 20;
	/*
	 * 图片id数组
	 */
	private int[] draws = { R.mipmap.b1, R.mipmap.c1, R.mipmap.ch1,
			R.mipmap.d1,R.mipmap.f1, R.mipmap.g1, R.mipmap.h1, R.mipmap.j1,
			R.mipmap.k1, R.mipmap.l1,R.mipmap.m1, R.mipmap.n1,
			R.mipmap.p1, R.mipmap.q1, R.mipmap.r1, R.mipmap.s1, R.mipmap.sh1,
			R.mipmap.t1,R.mipmap.x1, R.mipmap.z1,
			R.mipmap.zh1 };

	/**
	 * Parallel to draws: the initial at position i names the image at position i. Both arrays hold
	 * 21 entries in the same order.
	 */
	private String[] drawsString = { "b", "c", "ch", "d", "f", "g", "h", "j",
			"k", "l", "m", "n", "p", "q", "r", "s", "sh", "t", "x",
			"z", "zh" };

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*
		 * 通过bundle对象拿到从上一个页面传过来的相关参数
		 */
		Bundle bundle = (Bundle) getIntent().getExtras().get("initials");
		accountId = (String) bundle.get("accountId");
		if(paidOrMobile){
			setContentView(R.layout.pysendpage_activity);
			textSize = 10;

		}else{
			
			setContentView(R.layout.mbpysendpage_activity);
			textSize = 8;

		}
			

		/*
		 * 获取组件
		 */

		context = this;
		L.d("TAG", "accountID=" + accountId);
		pinYin = (String) bundle.get("pinYin");
		// When pinYin matches no entry, pyIndex stays 0 and the first image is shown. pinYin must
		// be non-null, since equals is called on it.
		int pyIndex = 0;
		for (int i = 0; i < drawsString.length; i++) {
			if (pinYin.equals(drawsString[i])) {
				pyIndex = i;
				break;
			}
		}
		/*
		 * 根据拼音确定需要加载的大图片
		 */
		ImageView tvPinYin = (ImageView) findViewById(R.id.tv_pinyin);
		tvPinYin.setImageDrawable(getResources().getDrawable(draws[pyIndex]));

		String time = (String) bundle.get("time");
		type = (String) bundle.get("type");
		String teacherName = (String) bundle.get("teacherName");
		String course = (String) bundle.get("course");
		token = (String) bundle.get("token");
		pid = bundle.getString("pid");

		// Stores the pid through SharePreUtils, apart from passing it on in the intent below.
		SharePreUtils.savePid(context, pid);

		TextView tvSuThitle = (TextView) findViewById(R.id.tv_tittle);
		tvSuThitle.setText("构音训练：音位习得");
		tvDateTime = (TextView) findViewById(R.id.tv_datetime);
		tvDateTime.setText(time);
		tvTrainer = (TextView) findViewById(R.id.tv_trainer);
		tvTrainer.setText("康复师：" + teacherName);

		llLayout = (LinearLayout) findViewById(R.id.layout_hanziCount);
		List<String> list = readFile();
		List<String> listIndexs = SplitStringUtil.splitString(course, ",");
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < listIndexs.size(); i++) {
			// course holds one-based line numbers: "3" selects list.get(2), the third line of
			// palist.txt.
			int index = Integer.parseInt(listIndexs.get(i));
			// Matches a single character in the common CJK range; the text matchResult returns for
			// it is what gets shown.
			String regEx1 = "[\\u4e00-\\u9fa5]";
			String str = list.get(index - 1);
			sBuffer.append(str+",");
			String hanZi = SplitStringUtil.matchResult(regEx1, str);
			L.d("TAG", "汉字=" + hanZi);
			// Two backspace characters follow each entry, including the last.
			sb.append(hanZi + "\b\b");
		}

		TextView tView = new TextView(context);
		tView.setText(sb);
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.MATCH_PARENT);
		tView.setLayoutParams(params);
		tView.setGravity(Gravity.CENTER);
		// All selected characters go into one centred TextView added to layout_hanziCount.
		tView.setTextColor(getResources().getColor(R.color.font_color));
		/*
		 * 将sp转换为px
		 */
		tView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.sp2px(context,textSize));
		
		llLayout.addView(tView);
		/*
		 * 开始训练按钮
		 */
		LinearLayout btnPractice = (LinearLayout) findViewById(R.id.btn_practice);
		btnPractice.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PySecondPageActivity.this,
						PracticeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("HanZiList", sBuffer.toString());
				bundle.putString("type",type);
				bundle.putString("token",token);
				bundle.putString("accountId", accountId);
				bundle.putString("pinYin", pinYin);
				bundle.putString("pid",pid);			
				// PracticeActivity receives its data under the extra key "Date", not "initials".
				intent.putExtra("Date",bundle);
				startActivity(intent);
			}
		});

		ImageView backBtn = (ImageView) findViewById(R.id.btn_pyback);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 读取文件内容
	 */
	private List<String> readFile() {
		InputStreamReader inputReader;
		List<String> list = null;
		try {
			list = new ArrayList<String>();
			// Reads palist.txt line by line. On IOException the stack trace is printed and the
			// lines read so far are returned.
			inputReader = new InputStreamReader(getAssets().open("palist.txt"));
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

}
