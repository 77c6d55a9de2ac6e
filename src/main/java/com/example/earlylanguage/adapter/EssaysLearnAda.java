/*
 * Shows a list of StudyWord items as rows, each with a date, the text part of the item's content,
 * and study and train buttons. The constructor stores the list and computes today's day number
 * once. getView inflates one of two layouts for each row, splits the content into text and mark
 * index, and compares the item's date with that day number. While the item is current the buttons
 * start ELStudyActivity or ELTrainActivity with a bundle; otherwise both are greyed and only show
 * a toast.
 */
package com.example.earlylanguage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.earlylanguage.R;
import com.example.earlylanguage.entity.StudyWord;
import com.example.earlylanguage.essays.ELStudyActivity;
import com.example.earlylanguage.essays.ELTrainActivity;
import com.example.earlylanguage.utils.L;
import com.example.earlylanguage.utils.SplitStringUtil;
import com.example.earlylanguage.utils.ToastHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 短文日
 */
public class EssaysLearnAda extends BaseAdapter {
	private Context context;// 运行上下文
	private List<StudyWord> list; // 信息集合
	/**
	 * Whole days since the epoch, computed once in the constructor, so an adapter kept alive past
	 * midnight keeps comparing against the day it was created.
	 */
	private Long nowTime;
	private LayoutInflater mInflater;

	private float textSize = 30;
	private TextView tvTime;
	private TextView tv_content;
	private Button btnStudy;
	private Button btnTran;

	/**
	 * Selects which of the two row layouts getView inflates.
	 */
	private boolean paidOrMobile = true;

	/**
	 * 构造器
	 * 
	 * @param list
	 * @param context
	 */
	public EssaysLearnAda(List<StudyWord> list, Context context, boolean paidOrMobile) {
		this.list = list;
		this.context = context;
		this.paidOrMobile = paidOrMobile;
		mInflater = LayoutInflater.from(context);
		// Integer division of milliseconds by 1000, 60, 60 and 24 drops the time of day and leaves
		// a day count.
		nowTime = (new Date().getTime() / 1000 / 60 / 60 / 24);
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressLint("SimpleDateFormat")
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=null;
		if(paidOrMobile){
			// Both layouts must contain the ids looked up below, since the same findViewById calls
			// serve either one.
			view = mInflater.inflate(R.layout.essayslearn_listview, null);
		}else{
			view = mInflater.inflate(R.layout.mbessayslearn_listview, null);
		}

		tvTime = (TextView) view.findViewById(R.id.tv_time);
		tv_content = (TextView) view.findViewById(R.id.tv_content);

		btnStudy = (Button) view.findViewById(R.id.studybtn);
		btnTran = (Button) view.findViewById(R.id.tranbtn);

		String time = list.get(position).getTime();
		tvTime.setText(time);

		// Element 0 of the ';' split is shown as the text, and element 0 of the ',' split of
		// element 1 becomes the mark index, so content needs at least one ';' part after the text.
		List<String> listSpilts = SplitStringUtil.splitString(list.get(position).getContent(), ";");
		final String contentStr = listSpilts.get(0);
		tv_content.setText(contentStr);
		List<String> stringSpilts = SplitStringUtil.splitString(listSpilts.get(1), ",");
		final String markindex = stringSpilts.get(0);

		// 计算当前时间与历史时间之间的时间差
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Stays 0 if the date fails to parse, which makes the row count as expired below.
		int oldTime = 0;
		try {
			Date date = sdf.parse(time);
			oldTime = (int) (date.getTime() / 1000 / 60 / 60 / 24);
			L.d("TAG", "历史时间：" + oldTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 判断
		final boolean isLastInvalid;
		// Active through the seventh day after the item date: with oldTime 19000 the buttons work
		// while nowTime is 19000 to 19007, and they grey out from 19008.
		if (oldTime + 7 >= nowTime) {
			isLastInvalid = true;

		} else {
			btnStudy.setBackgroundResource(R.drawable.garybtnshape);
			btnTran.setBackgroundResource(R.drawable.garybtnshape);
			isLastInvalid = false;

		}

		btnStudy.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// The flag is final and captured per call, so each row's listener keeps the result
				// computed for that row.
				if (isLastInvalid) {
					Intent intent = new Intent(context, ELStudyActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("Content", contentStr);
					bundle.putString("MarkIndex", markindex);
					bundle.putString("pid", list.get(position).getID());
					// The bundle travels as the single extra named "Date"; the study screen gets
					// the text, the mark index and the item's ID as "pid".
					intent.putExtra("Date", bundle);
					context.startActivity(intent);
				} else {
					ToastHelper.show(context, "已过期");
				}

			}
		});
		
		btnTran.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				if (isLastInvalid) {
					btnTran.setClickable(false);
					Intent intent = new Intent(context, ELTrainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("Content", contentStr);
					bundle.putString("MarkIndex", markindex);
					// Unlike the study button, the train screen receives the whole StudyWord
					// through putSerializable, which requires StudyWord to be Serializable.
					bundle.putSerializable("studyWord", list.get(position));
					intent.putExtra("Date", bundle);
					context.startActivity(intent);
					btnTran.setClickable(true);
				} else {
					ToastHelper.show(context, "已过期");
				}

			}
		});

		return view;
	}

}
