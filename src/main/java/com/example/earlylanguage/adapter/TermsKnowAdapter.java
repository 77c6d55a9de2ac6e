/*
 * Binds StudyWord records to rows showing date, title and teacher name, and lets a row open
 * TKListShowActivity only while its date is within seven days of when the adapter was built. The
 * constructor fixes the current day count once. Each getView call parses the row's date into the
 * same day unit and compares the two. It greys the start label when the row has expired and
 * installs a click listener that either starts the detail screen with the record or shows an
 * expiry toast.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.earlylanguage.R;
import com.example.earlylanguage.entity.StudyWord;
import com.example.earlylanguage.terms.know.TKListShowActivity;
import com.example.earlylanguage.utils.ToastHelper;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** 
 * 词卷
 */
public class TermsKnowAdapter extends BaseAdapter{
	private List<StudyWord> list;
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Picks the row layout: knowword_list when true, mbknowword_list when false.
	 */
	private boolean paidOrMobile=true;
	/**
	 * Whole days since the epoch, computed once in the constructor and not refreshed afterwards.
	 */
	private Long nowTime;

	// 初始化数据集、上下文信息、与父控件的关系信息
	public TermsKnowAdapter(List<StudyWord> list, Context context,boolean paidOrMobile) {
		this.list = list;
		this.context = context;
		this.paidOrMobile=paidOrMobile;
		mInflater = LayoutInflater.from(context);
		nowTime=new Date().getTime()/1000/60/60/24;//计算当前时间天数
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
		if (paidOrMobile) {
			view =  mInflater.inflate(R.layout.knowword_list, null);
		}else {
			view =  mInflater.inflate(R.layout.mbknowword_list, null);
		}
		holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
		holder.tvName = (TextView) view.findViewById(R.id.tv_name);
		holder.tvTittle = (TextView) view.findViewById(R.id.tv_tittle);
		holder.layOut=(LinearLayout) view.findViewById(R.id.layout);
		holder.tvStrat=(TextView) view.findViewById(R.id.start_text);
		// 将ViewHolder对象绑定到View中.
		view.setTag(holder);

		final String time=list.get(position).getTime();
		holder.tvTime.setText(time);
		holder.tvName.setText(list.get(position).getTittle());
		holder.tvTittle.setText(list.get(position).getTeacherName());
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		// Stays 0 if the date cannot be parsed as yyyy-MM-dd, which puts the row far outside the
		// seven-day window, so it shows as expired.
		int oldTime=0;
		try {
			Date date=sdf.parse(time);
			 oldTime=(int) (date.getTime()/1000/60/60/24);
		} catch (ParseException e) {
			e.printStackTrace();
			
		}
	
		final boolean isLastInvalid;
        // The row is open while its day plus 7 is at least today: with oldTime 100, a nowTime of
        // 107 still passes and 108 fails.
        if (oldTime+7>=nowTime) {
        	isLastInvalid=true;
		}else {
        	//图标变灰色
			holder.tvStrat.setTextColor(context.getResources().getColor(R.color.gray_color));
			isLastInvalid=false;
		}
		holder.layOut.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if (isLastInvalid) {//没过期可以进入
					Intent intent = new Intent(context, TKListShowActivity.class);
					Bundle bundle = new Bundle();
					// The record travels whole under "studyWord" inside a bundle stored as the
					// "Date" extra, so each StudyWord must be Serializable for this cast to
					// succeed.
					bundle.putSerializable("studyWord", (Serializable) list.get(position));
					intent.putExtra("Date", bundle);
					context.startActivity(intent);
				}else {//toast过期
					ToastHelper.show(context, "已过期");
				}
			}});
		return view;
	}

	public class ViewHolder {
		public TextView tvTime;
		public TextView tvName;
		public TextView tvTittle;
		public LinearLayout layOut;
		public TextView tvStrat;
	}
}
