/*
 * Opening screen of the phoneme-induction training: onCreate reads the initial, the session
 * details and a comma-separated course string from the "initials" extras. It shows the matching
 * initial picture, the header texts and a generated label naming the two practice words. The
 * practice button forwards the words, the login data, the initial and firstStr to YouDaoActivity
 * in a new "initials" Bundle.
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
import com.example.earlylanguage.utils.DensityUtils;
import com.example.earlylanguage.utils.L;
import com.example.earlylanguage.utils.SplitStringUtil;

import java.util.List;

/**
 * 构音原理-音位诱导
 */
public class YouDaoMainActivity extends BaseActivity {
	private Context context;
	private String pid;
	private String token = null;
	private String pinYin = null;
	private String hanzi = "";
	private String hanzi2 = "";
	private String content = "";
	private String accountId;
	/**
	 * Parallel to drawsString, and here "r" sits at index 14 after "q", so these indices do not
	 * match the ordering used in YouDaoFaYinActivity.
	 */
	private int[] draws = { R.mipmap.b1,R.mipmap.c1,
			R.mipmap.ch1, R.mipmap.d1, R.mipmap.f1, R.mipmap.g1,
			R.mipmap.h1, R.mipmap.j1, R.mipmap.k1, R.mipmap.l1,
			R.mipmap.m1, R.mipmap.n1, R.mipmap.p1, R.mipmap.q1,
			R.mipmap.r1, R.mipmap.s1, R.mipmap.sh1, R.mipmap.t1,
			R.mipmap.x1, R.mipmap.z1, R.mipmap.zh1};
	private String[] drawsString={"b","c","ch","d","f","g","h","j","k","l","m","n","p","q","r","s","sh","t","x","z","zh"};

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Size in sp for the generated label: 12 by default, 10 with the alternate layout.
		int texViewSize=12;

		if (paidOrMobile) {
			setContentView(R.layout.youdao_mainactivity);

		}else {
			texViewSize=10;
			setContentView(R.layout.mbyoudao_mainactivity);
		}
		context = this;
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		Bundle initials = (Bundle) bundle.get("initials");
		accountId=(String) initials.get("accountId");
		pinYin = (String) initials.get("pinYin");
		// k keeps 0 when pinYin matches nothing, so an unknown initial shows draws[0], the picture
		// for "b".
		int k=0;
		for (int j = 0; j < drawsString.length; j++) {
			if (pinYin.equals(drawsString[j])) {
				k=j;
				break;
			}
		}
		ImageView tvPinYin = (ImageView) findViewById(R.id.tv_pinyin1);
		tvPinYin.setImageDrawable(getResources().getDrawable(draws[k]));
		String time = (String) initials.get("time");
		String teacherName = (String) initials.get("teacherName");
		L.d("TAG", "老师姓名：" + teacherName);
		String course = (String) initials.get("course");
		token = (String) initials.get("token");
		pid = initials.getString("pid");
		content = (String) initials.get("firstStr");
		TextView tvTittle=(TextView) findViewById(R.id.tv_tittle1);
		tvTittle.setText("构音训练：音位诱导");
		TextView tvDateTime = (TextView) findViewById(R.id.tv_datetime1);
		tvDateTime.setText(time);
		TextView tvTrainer = (TextView) findViewById(R.id.tv_trainer1);
		tvTrainer.setText("康复师：" + teacherName);
		LinearLayout llLayout = (LinearLayout) findViewById(R.id.layout_hanziCount1);
		L.d("TAG", "诱导音位对=" + course);
		
		// course must split into at least two parts, since index 0 and index 1 are both read; for
		// example "A,B" yields the label "卡通(A) 实物(B)".
		List<String> listIndexs=SplitStringUtil.splitString(course, ",");
			hanzi=listIndexs.get(0);
			hanzi2 = listIndexs.get(1);
		String sb="卡通("+hanzi+")\b\b实物("+hanzi2+")";
		TextView tView = new TextView(context);
		tView.setText(sb);
		TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(
		TableLayout.LayoutParams.MATCH_PARENT,
		TableLayout.LayoutParams.MATCH_PARENT);
		tView.setLayoutParams(tableLayoutParams);
		tView.setGravity(Gravity.CENTER);
		tView.setTextColor(getResources().getColor(R.color.font_color));
		// sp2px turns the sp size into pixels, and the PX unit keeps the value from being scaled a
		// second time.
		tView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.sp2px(context, texViewSize));
		llLayout.addView(tView);
		LinearLayout btnPractice = (LinearLayout) findViewById(R.id.btn_practice1);
		btnPractice.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				// The hanzi, token and other fields are read when the button is clicked, and
				// YouDaoActivity gets them under the same "initials" key this screen read from.
				Intent intent = new Intent(context, YouDaoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("hanzi", hanzi);
				bundle.putString("hanzi2", hanzi2);
				bundle.putString("token", token);
				bundle.putString("accountId", accountId);
				bundle.putString("pinYin", pinYin);
				bundle.putString("content", content);
				intent.putExtra("initials", bundle);

				startActivity(intent);
			}

		});
		ImageView backBtn = (ImageView) findViewById(R.id.btn_pyback1);//返回上一级
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
