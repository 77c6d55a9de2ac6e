/*
 * Entry screen for the essays section. It reuses the home-page layout, shows a single image tile
 * that opens ELearnShowListActivity, and has a back button that closes the screen.
 */
package com.example.earlylanguage.essays;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.R;

public class EssaysMainActivity extends BaseActivity {
	private Context context;
	private ImageView img1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The home-page layout is reused here. Only img1_show is given the essays image and made
		// visible.
		setContentView(R.layout.homepage_layout);
		context = this;
		img1 = (ImageView) findViewById(R.id.img1_show);
		img1.setImageResource(R.mipmap.essayslearn);
		img1.setVisibility(View.VISIBLE);
		img1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, ELearnShowListActivity.class);
				startActivity(intent);

			}
		});
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
