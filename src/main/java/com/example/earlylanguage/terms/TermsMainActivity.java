/*
 * Shows the terms section's home screen using homepage_layout, with two image buttons and a back
 * image. One button starts TermsLearnActivity, the other starts TermsKnowActivity, and the back
 * image closes this screen.
 */
package com.example.earlylanguage.terms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.R;
import com.example.earlylanguage.terms.know.TermsKnowActivity;
import com.example.earlylanguage.terms.learn.TermsLearnActivity;

public class TermsMainActivity extends BaseActivity {
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run before setContentView so the base activity is set up first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage_layout);//首页启动界面
        // The listeners below use this saved field to build their Intents, because inside an
        // anonymous listener "this" means the listener, not the activity.
        this.context = this;

        //全局按钮先显示两个使用
        ImageView imgLearn = (ImageView) findViewById(R.id.img1_show);
        ImageView imgKonw = (ImageView) findViewById(R.id.img2_show);
        // Both images are made visible here, whatever visibility the layout gives them.
        imgLearn.setVisibility(View.VISIBLE);
        imgKonw.setVisibility(View.VISIBLE);
        imgLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TermsLearnActivity.class);
                startActivity(intent);
            }
        });

        imgKonw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TermsKnowActivity.class);
                startActivity(intent);
            }
        });

        ImageView backImageView = (ImageView) findViewById(R.id.img_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() closes this activity and returns to the one below it on the back stack.
                TermsMainActivity.this.finish();
            }
        });
    }

}
