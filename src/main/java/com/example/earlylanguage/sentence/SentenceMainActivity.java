/*
 * Home screen for the picture-word module. It shows two pictures: tapping the first opens
 * SStudyActivity and tapping the second opens SKonwMainActivity. The back image only finishes this
 * screen.
 */
package com.example.earlylanguage.sentence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.R;
import com.example.earlylanguage.sentence.know.SKonwMainActivity;
import com.example.earlylanguage.sentence.learn.SStudyActivity;

/**
 * 图象识词首页
 * @Class Name SentenceMainActivity
 */
public class SentenceMainActivity extends BaseActivity {
	/** 上下文对象*/
	private Context context;
	/** 显示的图片view*/
	private ImageView img1, img2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_layout);
		// Kept in a field because inside the anonymous click listeners below, this means the
		// listener, not the activity that each Intent needs.
		context=this;
		img1=(ImageView) findViewById(R.id.img1_show);
		img2=(ImageView) findViewById(R.id.img2_show);
		img1.setImageResource(R.mipmap.sentencelearn);
		img2.setImageResource(R.mipmap.sentenceknow);
		img1.setVisibility(View.VISIBLE);
		img2.setVisibility(View.VISIBLE);
		//学图象识词
		img1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent =new Intent(context, SStudyActivity.class);
				startActivity(intent);
			}
		});
		//认图象识词
		img2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent =new Intent(context, SKonwMainActivity.class);
				startActivity(intent);
			}
		});
		ImageView backImageView=(ImageView) findViewById(R.id.img_back);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

}
