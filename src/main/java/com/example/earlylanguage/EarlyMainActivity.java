/*
 * Start menu of the early-language section: it picks a tablet or phone layout, then wires four
 * image buttons that each start a study screen (terms, phrases, essays, sentences) and a back
 * button that closes this screen.
 */
package com.example.earlylanguage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.example.earlylanguage.essays.EssaysMainActivity;
import com.example.earlylanguage.phrase.PhraseMainActivity;
import com.example.earlylanguage.sentence.SentenceMainActivity;
import com.example.earlylanguage.terms.TermsMainActivity;

public class EarlyMainActivity extends BaseActivity {

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Large screens get the landscape tablet layout; both layouts must contain every view id
		// looked up below, or findViewById returns null and setOnClickListener throws.
		if(paidOrMobile){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(R.layout.activity_main);
		}else{
			setContentView(R.layout.mbactivity_main);
		}

		// Kept in a field because inside the anonymous listeners this refers to the listener, not
		// the activity.
		this.context = this;
		ImageView termsBtn = (ImageView) findViewById(R.id.studyTerms);
		termsBtn.setOnClickListener(new OnClickListener() {  

			@Override
			public void onClick(View arg0) { 
				// Each study screen starts on top of this one, so leaving it lands back on this
				// menu.
				Intent intent = new Intent(context,TermsMainActivity.class);
				startActivity(intent);
			}

		} );
		
		ImageView phraseBtn = (ImageView) findViewById(R.id.studyPhrase);
		phraseBtn.setOnClickListener(new OnClickListener() {  

			@Override
			public void onClick(View arg0) { 
				Intent intent = new Intent(context,PhraseMainActivity.class);
				startActivity(intent);
			}

		} );
		
		ImageView essaysBtn = (ImageView) findViewById(R.id.studyEssays);
		essaysBtn.setOnClickListener(new OnClickListener() {  

			@Override
			public void onClick(View arg0) { 
				Intent intent = new Intent(context,EssaysMainActivity.class);
				startActivity(intent);
			}

		} );
		
		ImageView sentenceBtn = (ImageView) findViewById(R.id.studySentence);
		sentenceBtn.setOnClickListener(new OnClickListener() {  

			@Override
			public void onClick(View arg0) { 
				Intent intent = new Intent(context,SentenceMainActivity.class);
				startActivity(intent);
			}

		} );
		
		ImageView gobackBtn = (ImageView) findViewById(R.id.goback);
		gobackBtn.setOnClickListener(new OnClickListener() {  

			@Override
			public void onClick(View arg0) { 
				// Closes only this activity; whatever is below it on the back stack shows again.
				finish();
			}

		} );
		
	}
}
