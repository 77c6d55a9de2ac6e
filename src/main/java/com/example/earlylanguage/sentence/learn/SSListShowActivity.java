/*
 * Shows the recognition items of one sentence record as a list. onCreate takes the StudyWord
 * passed in the launching intent and stores its ID as the pid. It then loads a type-to-project
 * lookup from sclass.txt and parses the record's content string into SLearns rows. Each row is
 * tagged with the project found for its type, and the rows are handed to SLShowListAda. Back only
 * finishes the activity; close also opens a home screen chosen by paidOrMobile.
 */
package com.example.earlylanguage.sentence.learn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.HomePageActivity;
import com.example.earlylanguage.R;
import com.example.earlylanguage.TestActivity;
import com.example.earlylanguage.adapter.SLShowListAda;
import com.example.earlylanguage.entity.SLearns;
import com.example.earlylanguage.entity.StudyWord;
import com.example.earlylanguage.sharepreferences.SharePreUtils;
import com.example.earlylanguage.utils.SplitStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 
 * 句子识知   集合界面
 * 
 */
public class SSListShowActivity extends BaseActivity{
	private ProgressBar pb;
	private Context context;
	private ListView listView;
	/**
	 * Record handed in by the launching activity; its content string is the source of every row.
	 */
	private StudyWord studyWord = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inherited paidOrMobile flag picks the layout here, and again picks the adapter mode
		// and the close target.
		if (paidOrMobile) {
			setContentView(R.layout.termslearn_activity);
		}else {
			setContentView(R.layout.mbtermslearn_activity);
		}
		pb = (ProgressBar) findViewById(R.id.progress);
		// No request is made on this screen, so the progress bar is hidden at once.
		pb.setVisibility(View.GONE);
		context = this;
		ImageView imageTittle = (ImageView) findViewById(R.id.tittle_img);
		imageTittle.setImageResource(R.mipmap.slearntittle);
		listView = (ListView) findViewById(R.id.listshow);
		//获取Bundle
		Bundle bundle = (Bundle) getIntent().getExtras().get("Date");
		// 通过Bundle 获取数据
		studyWord = (StudyWord) bundle.getSerializable("studyWord");
		//保存pid
		SharePreUtils.savePid(context, studyWord.getID());
		String contents = studyWord.getContent();
		//读取文件sclass中的内容
		//文件中的内容是名称和id
		List<String> listFiles = readFile(context,"sclass.txt");
		Map<String,String> clssMap = new HashMap<String,String>();
		// Each line gives the type in field 0 and the project in field 1, so it needs at least two
		// comma fields; a repeated type keeps the later line's project.
		for (int i = 0; i < listFiles.size(); i++) {
			String fContent = listFiles.get(i);
			List<String> listfContents = SplitStringUtil.splitString(fContent, ",");
			clssMap.put(listfContents.get(0), listfContents.get(1));
		}
		List<SLearns> list = new ArrayList<SLearns>();
		// Records are split on ';' and fields on ','. A record needs at least six fields or it is
		// skipped, and fields 1 and 2 are not used; for example "a,b,c,d,e,f" gives type a, work
		// time d, accuracy e and item ids f.
		List<String> listContents = SplitStringUtil.splitString(contents, ";");
		for (int i = 0; i < listContents.size(); i++) {
			String content = listContents.get(i);
			List<String> analysis = SplitStringUtil.splitString(content, ",");
			if (analysis.size() > 5) {
				SLearns sLearn = new SLearns();
				String type = analysis.get(0);
				// A type not listed in sclass.txt leaves the project null.
				String project = clssMap.get(type);
				String workTime = analysis.get(3);
				String accury = analysis.get(4);
				String itemIds =  analysis.get(5);
				sLearn.setType(type);
				sLearn.setAccury(accury);
				sLearn.setWorkTime(workTime);
				sLearn.setProject(project);
				sLearn.setContent(itemIds);
				sLearn.setStudyWord(studyWord);
				list.add(sLearn);
			}
		}
		// 适配器
		SLShowListAda adapter = new SLShowListAda(list, context,paidOrMobile);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		//返回
		ImageView backImageView = (ImageView) findViewById(R.id.img_back);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SSListShowActivity.this.finish();
			}
		});
		//关闭
		ImageView closeImageView = (ImageView) findViewById(R.id.img_close);
		// Close starts the home screen for the current mode before finishing, while back only
		// finishes.
		closeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (paidOrMobile) {
					Intent intent = new Intent(context,HomePageActivity.class);
					startActivity(intent);
					SSListShowActivity.this.finish();
				}else {
					Intent intent = new Intent(context,TestActivity.class);
					startActivity(intent);
					SSListShowActivity.this.finish();
				}
			}
		});
		
	}
	
}
