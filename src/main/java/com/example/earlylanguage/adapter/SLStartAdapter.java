/*
 * Lists StudyWord records as rows showing date, title and teacher name; tapping a row opens
 * SSListShowActivity for that record. Each row's "yyyy-MM-dd" date is turned into whole days and
 * compared with the day count taken in the constructor. Records more than seven days old get grey
 * start text and only show a toast when tapped.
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
import com.example.earlylanguage.sentence.learn.SSListShowActivity;
import com.example.earlylanguage.utils.ToastHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SLStartAdapter extends BaseAdapter {

	private List<StudyWord> list;
	private LayoutInflater mInflater;
	private Context context;
	private boolean paidOrMobile = true;

	private Long nowTime;

	public SLStartAdapter(List<StudyWord> list, Context context,
			boolean paidOrMobile) {
		this.list = list;
		this.context = context;
		this.paidOrMobile = paidOrMobile;
		mInflater = LayoutInflater.from(context);
		// Days since the epoch, fixed at construction; for example 259,200,000 ms gives 3.
		nowTime = (new Date().getTime() / 1000) / 60 / 60 / 24;
	}

	public class ViewHolder {
		public TextView tvTime, tvName, tvTittle, tvStrat;
		public LinearLayout layOut;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint({ "SimpleDateFormat", "ResourceAsColor" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh holder and view are made on every call, and the holder is stored as the row's
		// tag.
		ViewHolder holder = new ViewHolder();
		View view = null;
		if (paidOrMobile) {
			view = mInflater.inflate(R.layout.knowword_list, null);
		} else {
			view = mInflater.inflate(R.layout.mbknowword_list, null);
		}

		holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
		holder.tvName = (TextView) view.findViewById(R.id.tv_name);
		holder.tvTittle = (TextView) view.findViewById(R.id.tv_tittle);

		holder.layOut = (LinearLayout) view.findViewById(R.id.layout);
		view.setTag(holder);
		final String time = list.get(position).getTime();
		holder.tvTime.setText(time);
		holder.tvName.setText(list.get(position).getTittle());
		// tv_tittle shows the teacher name, while tv_name shows the record's title.
		holder.tvTittle.setText(list.get(position).getTeacherName());
		holder.tvStrat = (TextView) view.findViewById(R.id.start_text);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		int oldTime = 0;
		// An unparseable date leaves oldTime at 0, so lastTime is 7 and the row counts as expired.
		try {
			Date date = sdf.parse(time); // 转化成日期类型
			oldTime = (int) ((date.getTime() / 1000) / 60 / 60 / 24);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// entries stay usable for seven days
		final int lastTime = oldTime + 7;
		final boolean isInvalid;
		// isInvalid is true while the record is usable: a record from day 200 opens through day
		// 207.
		if (lastTime >= nowTime) {
			isInvalid = true;
		} else {
			isInvalid = false;
			holder.tvStrat.setTextColor(context.getResources().getColor(R.color.gray_color));
		}
		holder.layOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isInvalid) {

					Intent intent = new Intent(context,
							SSListShowActivity.class);
					Bundle bundle = new Bundle();
					// The whole StudyWord is passed as a Serializable inside the Bundle stored
					// under the "Date" extra.
					bundle.putSerializable("studyWord", list.get(position));
					intent.putExtra("Date", bundle);
					context.startActivity(intent);
				} else {
					ToastHelper.show(context, "已过期");
				}

			}
		});
		return view;
	}
}
