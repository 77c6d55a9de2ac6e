/*
 * Renders each assigned word paper as a row with its date, one text line per word group, and study
 * and train buttons. Each row is driven by a content string whose semicolon-separated fields give
 * the type, question count and chosen word indexes. The constructor loads nounlist.txt and
 * verblist.txt from assets once. getView turns each index into a line of the noun list when the
 * type is "1" and of the verb list otherwise, groups the resulting keys with their values, and
 * adds a TextView per group. Both buttons apply the same seven-day validity check and launch study
 * or training activities by type, passing the key and value lists in their toString() form.
 */
package com.example.earlylanguage.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.example.earlylanguage.R;
import com.example.earlylanguage.entity.StudyWord;
import com.example.earlylanguage.framgement.TermsChoiceFg;
import com.example.earlylanguage.terms.learn.TLStudy2Activity;
import com.example.earlylanguage.terms.learn.TLStudyActivity;
import com.example.earlylanguage.terms.learn.TLTrain2Activity;
import com.example.earlylanguage.terms.learn.TLTrainActivity;
import com.example.earlylanguage.utils.DensityUtils;
import com.example.earlylanguage.utils.L;
import com.example.earlylanguage.utils.SplitStringUtil;
import com.example.earlylanguage.utils.ToastHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 
 * 学习词卷
 */
public class TermsLearnAda extends BaseAdapter {
	/**
	 * Raw size handed to DensityUtils.px2sp for group lines in the paid layout only.
	 */
	private float textSize=40;
	private List<StudyWord> list;
	private Context context;
	private LayoutInflater mInflater;
	private boolean paidOrMobile=true;
	private Long nowTime;
	/**
	 * Lines of nounlist.txt and verblist.txt, read once in the constructor and indexed by the
	 * numbers in each record's content.
	 */
	private List<String> listFiles,listFiles2;
	// 初始化数据集、上下文信息、与父控件的关系信息
	public TermsLearnAda(List<StudyWord> list, Context context,boolean paidOrMobile) {
		this.list = list;
		this.context = context;
		this.paidOrMobile=paidOrMobile;
		mInflater = LayoutInflater.from(context);
		// Whole days since the epoch, fixed at construction and compared with each record's day.
		nowTime=new Date().getTime()/1000/60/60/24;//计算当前时间天数
		listFiles=readFile();
		listFiles2=readFile2();
	}

	/**
	 * 添加数据后 notifyDataSetChanged的作用.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// 决定ListView的列表项数
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
	// 取得呈现在ListView上的数据项
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressLint({ "SimpleDateFormat", "ResourceAsColor" })
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = new ViewHolder();
		View view = null;
		if(paidOrMobile){
		view = mInflater.inflate(R.layout.termslearn_listview, null);
		}else {
		view = mInflater.inflate(R.layout.mbtermslearn_listview, null);
		}
		holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
		holder.linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
		holder.btnStudy = (Button) view.findViewById(R.id.studybtn);
		final Button btnTran = (Button) view.findViewById(R.id.tranbtn);
		// 将ViewHolder对象绑定到View中.
		view.setTag(holder);

		final String time=list.get(position).getTime();
		holder.tvTime.setText(time);
		final String pid=list.get(position).getID();
		String content=list.get(position).getContent();
		// The content needs at least five semicolon-separated fields; fields 1 and 3 are not read
		// here.
		List<String>listSpilts=SplitStringUtil.splitString(content, ";");
	    final String type=listSpilts.get(0);//类型
	    final String workTime=listSpilts.get(2);//题数
	    String wordIndexes=listSpilts.get(4);//选择的词的序号
	   	List<String>listStrs=new ArrayList<>();
	     List<String>strIndexs=SplitStringUtil.splitString(wordIndexes, ",");
	     final List<String>listStrsKey=new ArrayList<>();
	     final List<String>listStrsvalue=new ArrayList<>();
	     for (int i = 0; i < strIndexs.size(); i++) {
			// Each index must be a decimal number below the size of the chosen word list,
			// otherwise parsing or the lookup throws.
			int index=Integer.parseInt(strIndexs.get(i));
			String str;
			if (type.equals("1")) {
				str=listFiles.get(index);
			}else {
				str=listFiles2.get(index);
			}
			// A word line is split on single spaces; the first token becomes the key and the third
			// the value, so each line needs at least three tokens.
			List<String>alist=SplitStringUtil.splitString(str, " ");
			listStrsKey.add(alist.get(0));
			listStrsvalue.add(alist.get(2));
		}	
	     // Only adjacent repeats are dropped, so keys [A, A, B] become [A, B] while [A, B, A] stay
	     // three entries.
	     List<String>listWithoutDup=dissRepeat(listStrsKey);
		L.d("TAG", "去除重复"+listWithoutDup.toString());
		// Each remaining key gathers every value whose key matches anywhere in the full list, each
		// prefixed with a backspace character. Keys [A, A, B] with values [x, y, z] yield
		// "A:\bx\by" and "B:\bz". Keys [A, B, A] would give two A lines that both hold x and z.
		for (int j = 0; j < listWithoutDup.size(); j++) {
			String endvalue= listWithoutDup.get(j)+":";
			for (int i = 0; i < listStrsKey.size(); i++) {
				if (listWithoutDup.get(j).equals(listStrsKey.get(i))) {
					endvalue=endvalue+"\b"+listStrsvalue.get(i);
				}}
	    listStrs.add(endvalue);
		 }
		L.d("TAG", "最后结果="+listStrs.toString());
		for (int i = 0; i < listStrs.size(); i++) {
	    	TextView textView=new TextView(context);
	    	TableLayout.LayoutParams params=new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
	    	textView.setLayoutParams(params);
	    	textView.setText(listStrs.get(i));
	    	textView.setTextColor(context.getResources().getColor(R.color.font_color));
	    	textView.setSingleLine();
	    	textView.setLines(1);
	    	textView.setGravity(Gravity.LEFT);
	    	if (paidOrMobile) {
	    	   textView.setTextSize(DensityUtils.px2sp(context, textSize));
			}else {
		       textView.setTextSize(DensityUtils.sp2px(context, 5));
			}
	    	// The container belongs to a freshly inflated row, so group lines are never appended
	    	// twice to the same layout.
	    	holder.linearLayout.addView(textView);
		}
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		int oldTime=0;
		// An unparsable date leaves oldTime at 0, which fails the check below and marks the row
		// expired.
		try {
			Date date=sdf.parse(time);
			 oldTime=(int) (date.getTime()/1000/60/60/24);
		} catch (ParseException e) {
			e.printStackTrace();
			
		}
		final int endOldTime=oldTime;
		final boolean isLastInvalid;
        // The row stays open while its day plus 7 reaches today, e.g. day 200 remains open through
        // day 207. Otherwise both buttons get the grey background and clicks only show the expiry
        // toast.
        if (endOldTime+7>=nowTime) {
        	isLastInvalid=true;
		}else {
        	//按钮变灰色
        	holder.btnStudy.setBackgroundResource(R.drawable.garybtnshape);
        	btnTran.setBackgroundResource(R.drawable.garybtnshape);
			isLastInvalid=false;
		}
		holder.btnStudy.setOnClickListener(new View.OnClickListener(){
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (isLastInvalid) {//没过期可以进入
		     // Type "1" first shows TermsChoiceFg, whose two buttons both open TLStudyActivity
		     // with the same extras and differ only in isCarton: true for the sure button, false
		     // for the other. The cast requires the adapter's context to be an Activity.
		     if (type.equals("1")) {//选词跳转
		    	 final TermsChoiceFg scfg = new TermsChoiceFg();
		    	 Bundle bundle = new Bundle();
		    	 bundle.putBoolean("PaidOrMobile", paidOrMobile);
		    	 scfg.setArguments(bundle);
		    	 scfg.show(((Activity) context).getFragmentManager(), "TAG");
		    	 scfg.setOnSureBtnListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(context, TLStudyActivity.class);//选词学习
							Bundle bundle = new Bundle();
							bundle.putBoolean("isCarton", true);
							bundle.putString("type", type);
							bundle.putString("pid", pid);
							bundle.putString("workTime",workTime);
							bundle.putString("wordkey", listStrsKey.toString());
							bundle.putString("wordValue", listStrsvalue.toString());
							intent.putExtra("Date", bundle);
							context.startActivity(intent);
							scfg.dismiss();
						}
					});
				scfg.setOnlessBtnListener(new View.OnClickListener() { 
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(context, TLStudyActivity.class);//选词学习
							Bundle bundle = new Bundle();
							bundle.putBoolean("isCarton", false);
							bundle.putString("wordkey", listStrsKey.toString());
							bundle.putString("workTime",workTime);
							bundle.putString("type", type);
							bundle.putString("pid", pid);
							bundle.putString("wordValue", listStrsvalue.toString());
							intent.putExtra("Date", bundle);
							context.startActivity(intent);
							scfg.dismiss();
						}
					});
				}else {//连词跳转
					// Other types skip the dialog and open TLStudy2Activity directly.
					Intent intent = new Intent(context, TLStudy2Activity.class);//连词学习
					Bundle bundle = new Bundle();
					bundle.putString("wordkey", listStrsKey.toString());
					bundle.putString("workTime",workTime);
					bundle.putString("type", type);
					bundle.putString("pid", pid);
					bundle.putString("wordValue", listStrsvalue.toString());
					intent.putExtra("Date", bundle);
					context.startActivity(intent);
				}
				}else {
					ToastHelper.show(context, "已过期");
				}
			}});
		
		btnTran.setOnClickListener(new View.OnClickListener(){
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (isLastInvalid) {//没过期可以进入
		    	 // Training also passes the whole StudyWord as "studyWord"; type "1" opens
		    	 // TLTrainActivity and any other type TLTrain2Activity.
		    	 if (type.equals("1")) {//训练跳转
		    		 Intent intent = new Intent(context, TLTrainActivity.class);//选词训练
						Bundle bundle = new Bundle();
						bundle.putSerializable("studyWord", (Serializable) list.get(position));
						bundle.putString("workTime",workTime);//带上词卷题数
						bundle.putString("wordkey", listStrsKey.toString());
						bundle.putString("pid", pid);
						bundle.putString("wordValue", listStrsvalue.toString());
						intent.putExtra("Date", bundle);
						context.startActivity(intent);
				}else {
					Intent intent = new Intent(context, TLTrain2Activity.class);//连词训练
					Bundle bundle = new Bundle();
					bundle.putSerializable("studyWord", (Serializable) list.get(position));
					bundle.putString("workTime",workTime);
					bundle.putString("pid", pid);
					bundle.putString("wordkey", listStrsKey.toString());
					bundle.putString("wordValue", listStrsvalue.toString());
					intent.putExtra("Date", bundle);
					context.startActivity(intent);
					}
				}else {
					ToastHelper.show(context, "已过期");
				}
		}});
		return view;
	}
	/**
	 * 去除相邻的重复项
	 */
	private List<String> dissRepeat(List<String> listStrsKey) {
		List<String>listWithoutDup=new ArrayList<>();
		String endString="测试";
		for (int i = 0; i < listStrsKey.size(); i++) {
			String startString=listStrsKey.get(i);
			if (!startString.equals(endString)) {
				listWithoutDup.add(startString);
			}
			endString=listStrsKey.get(i);
		}
		return  listWithoutDup;
	}
	/**
	 * Reads every line of the asset nounlist.txt in order. On an IOException it prints the trace
	 * and returns the lines read so far, which may be an empty list.
	 */
	private List<String> readFile() {
		List<String>list =null;
		try {
			list=new ArrayList<>();
			 InputStreamReader inputReader = new InputStreamReader(context.getAssets()
			 .open("nounlist.txt"));
			 BufferedReader br = new BufferedReader(inputReader);
			 String readstring = ""; 
			 while ((readstring = br.readLine()) != null) { 
			 list.add(readstring);
			 }
			 br.close();
			 inputReader.close();
			 return list;
		} catch (IOException e) { 
			e.printStackTrace();
		} 
			return list;
	}
	/**
	 * Same as readFile but reads verblist.txt, the source for every type other than "1".
	 */
	private List<String> readFile2() {
		List<String>list =null;
		try {
			list=new ArrayList<>();
			 InputStreamReader inputReader = new InputStreamReader(context.getAssets()
			 .open("verblist.txt"));
			 BufferedReader br = new BufferedReader(inputReader);
			 String readstring = ""; 
			 while ((readstring = br.readLine()) != null) { 
			 list.add(readstring);
			 }
			 br.close();
			 inputReader.close();
			 return list;
		} catch (IOException e) { 
			e.printStackTrace();
		} 
			return list;
	}

	public class ViewHolder {
		public Button btnStudy;
		public TextView tvTime;
		public LinearLayout linearLayout;
	}
}
