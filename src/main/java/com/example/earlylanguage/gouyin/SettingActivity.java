/*
 * Shows three radio groups for display settings and stores the choice in the private "setting"
 * preferences as the string codes "1", "2" or "3" under set1String, set2String and set3String.
 * Saved values are read back at the end of onCreate and used to check the matching buttons. Each
 * group's listener turns the checked button's visible label into a code in one of three fields.
 * The confirm button writes those fields and finishes with RESULT_OK. The dismiss button finishes
 * without saving.
 */
package com.example.earlylanguage.gouyin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.R;

public class SettingActivity extends BaseActivity {
	
	private RadioGroup groupcharter,groupPinyin,groupTime;
	/**
	 * firstBtn*, secondBtn* and thirdBtn* are checked by userSetting() from stored codes; the
	 * listeners then map the checked button back to a code by its text.
	 */
	private RadioButton firstBtn1,firstBtn2,
	 secondBtn1,secondBtn2,
	 thirdBtn1,thirdBtn2,thirdBtn3;
	
	/**
	 * Each field holds a code string rather than a label, so the saved values do not depend on the
	 * layout text; they stay null only until userSetting() runs.
	 */
	private String firstSetting = null;
	private String secondSetting = null;
	private String thirdSetting = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = (Bundle)getIntent().getExtras().get("Date");
		if(paidOrMobile){
			setContentView(R.layout.setting_layout);
		}else{
			setContentView(R.layout.mbsetting_layout);
		}
		groupcharter = (RadioGroup)findViewById(R.id.rg_show_charter);
		firstBtn1 = (RadioButton)findViewById(R.id.btn_wenzi);
		firstBtn2 = (RadioButton)findViewById(R.id.btn_wzandpy);
		groupPinyin = (RadioGroup)findViewById(R.id.rg_show_pinyinImage);
		secondBtn1 = (RadioButton)findViewById(R.id.btn_show);
		secondBtn2 = (RadioButton)findViewById(R.id.btn_notshow);
		groupTime = (RadioGroup)findViewById(R.id.rg_sound_time);
		thirdBtn1 = (RadioButton)findViewById(R.id.btn_srtime1);
		thirdBtn2 = (RadioButton)findViewById(R.id.btn_srtime2);
		thirdBtn3 = (RadioButton)findViewById(R.id.btn_srtime3);
		
		groupcharter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// The code comes from the button's label, so renaming the label in either layout
				// silently sends every choice to the else branch and code "2".
				int radioButtonId = arg0.getCheckedRadioButtonId();  
                RadioButton rb = (RadioButton)findViewById(radioButtonId);
                firstSetting = (String)rb.getText();
                if(firstSetting.equals("文字")){
                	firstSetting = "1";
                }else{
                	firstSetting = "2";
                }
			}
		});
		groupPinyin.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				int radioButtonId = arg0.getCheckedRadioButtonId();  
                RadioButton rb = (RadioButton)findViewById(radioButtonId);
                secondSetting = (String)rb.getText();
                if(secondSetting.equals("显示")){
                	secondSetting = "1";
                }else{
                	secondSetting = "2";
                }
			}
		});
		groupTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// A label of "10s" gives "1" and "20s" gives "2"; any other label, including a
				// third button, gives "3".
				int radioButtonId = arg0.getCheckedRadioButtonId();  
                RadioButton rb = (RadioButton)findViewById(radioButtonId);
                thirdSetting = (String)rb.getText();
                if(thirdSetting.equals("10s")){
                	thirdSetting = "1";
                }else if(thirdSetting.equals("20s")){
                	thirdSetting = "2";
                }else{
                	thirdSetting = "3";
                }
			}
		});
		
		//保存并应用
		ImageView sureBtn = (ImageView)findViewById(R.id.btn_setting_sure);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The editor writes all three keys in one commit, so a later userSetting() sees
				// the values from the same save.
				SharedPreferences userSettings = getSharedPreferences("setting",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = userSettings.edit();
				editor.putString("set1String",firstSetting);
				editor.putString("set2String",secondSetting);
				editor.putString("set3String", thirdSetting);
				editor.commit();
				Intent intent = new Intent();
				// The cancel button finishes without setting a
				// result, so the caller then sees RESULT_CANCELED.
				setResult(RESULT_OK, intent);
				SettingActivity.this.finish();
			}
		});
		//放弃
		ImageView missBtn = (ImageView)findViewById(R.id.btn_miss);
		missBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});
		
		// This must run after the listeners are attached: each check() call fires the group's
		// listener, which recomputes the field from the button label.
		userSetting();
	}
	
	private void userSetting() {
		SharedPreferences userSettings = getSharedPreferences("setting",Context.MODE_PRIVATE);
		// With no saved values the defaults check firstBtn2, secondBtn1 and thirdBtn1.
		firstSetting = userSettings.getString("set1String", "2");
		secondSetting = userSettings.getString("set2String", "1");
		thirdSetting = userSettings.getString("set3String", "1");
		// Any stored value other than "1" selects the second button, and for the third group any
		// value other than "1" or "2" selects thirdBtn3.
		if(firstSetting.equals("1")){
			groupcharter.check(firstBtn1.getId());
		}else{
			groupcharter.check(firstBtn2.getId());
		}
		if(secondSetting.equals("1")){
			groupPinyin.check(secondBtn1.getId());
		}else{
			groupPinyin.check(secondBtn2.getId());
		}
		if(thirdSetting.equals("1")){
			groupTime.check(thirdBtn1.getId());
		}else if(thirdSetting.equals("2")){
			groupTime.check(thirdBtn2.getId());
		}else{
			groupTime.check(thirdBtn3.getId());
		}
	}
	
	
	
	
}
