/*
 * Shows the user feedback screen by inflating its layout, adding nothing to BaseActivity's own
 * setup.
 */
package com.example.earlylanguage.useroperation;

import android.os.Bundle;

import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.R;

/**
 * 用户反馈页面
 */
public class UserFeedBackActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userfeedback_activity);

	}

}
