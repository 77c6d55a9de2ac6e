/*
 * Entry screen for phrase study. It reuses the home-page layout, shows one image in its first slot
 * and opens PhraseListShowActivity when that image is tapped. The back image just finishes the
 * activity.
 */
package com.example.earlylanguage.phrase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.R;

public class PhraseMainActivity extends BaseActivity {

	private Context context;
	private ImageView img1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_layout);
		context=this;
		img1=(ImageView) findViewById(R.id.img1_show);
		img1.setImageResource(R.mipmap.studyphrase);
		img1.setVisibility(View.VISIBLE);
		img1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, PhraseListShowActivity.class);
				startActivity(intent);
				
			}
		});
		
		ImageView backImageView = (ImageView) findViewById(R.id.img_back);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
