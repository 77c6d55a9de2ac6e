/*
 * Shows one result row per string in list, pairing it with the Results entry at the same position
 * in funcResult. Time is shown in seconds from a hundredths value, and accuracy codes become
 * fraction text.
 */
package com.example.earlylanguage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.earlylanguage.R;
import com.example.earlylanguage.entity.Results;

import java.util.ArrayList;
import java.util.List;

public class TLTResultAdapter extends BaseAdapter {

	private List<String> list;
	private LayoutInflater mInflater;
	private Context context;
	private boolean paidOrMobile = true;

	/**
	 * Parallel to list: it must have at least as many entries, or getView throws
	 * IndexOutOfBoundsException.
	 */
	private ArrayList<Results> funcResult;

	public TLTResultAdapter(List<String> list, Context context,
			boolean paidOrMobile, ArrayList<Results> funcResult) {
		this.list = list;
		this.context = context;
		this.paidOrMobile = paidOrMobile;
		mInflater = LayoutInflater.from(context);
		this.funcResult = funcResult;
	}

	public class ViewHolder {
		public TextView tvTime, tvAccuracy, tvZi;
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

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();
		View view = null;
		if (paidOrMobile) {
			view = mInflater.inflate(R.layout.tltresult_list, null);
		} else {
			view = mInflater.inflate(R.layout.mbtltresult_list, null);
		}

		holder.tvTime = (TextView) view.findViewById(R.id.text_time);
		holder.tvAccuracy = (TextView) view.findViewById(R.id.text_accuracy);
		holder.tvZi = (TextView) view.findViewById(R.id.text_zi);
		view.setTag(holder);

		holder.tvZi.setText(list.get(position));
		Results results = funcResult.get(position);
		// The stored time is in hundredths of a second: "250" becomes 2.5 and shows "2.5秒", while
		// "0" shows "--". A non-numeric value throws NumberFormatException.
		float time = Integer.parseInt(results.getTime()) / (float) 100;
		if (time == 0.0f) {
			holder.tvTime.setText("--");
		} else {
			holder.tvTime.setText(time + "秒");

		}
		// Codes 0, 1 and 2 show as a count out of 2, code 3 shows as "1/1", and any other text is
		// shown unchanged.
		if (results.getAccuracy().equals("1")) {
			holder.tvAccuracy.setText("1/2");
		} else if (results.getAccuracy().equals("2")) {
			holder.tvAccuracy.setText("2/2");
		} else if (results.getAccuracy().equals("0")) {
			holder.tvAccuracy.setText("0/2");
		} else if (results.getAccuracy().equals("3")) {
			holder.tvAccuracy.setText("1/1");
		} else {
			holder.tvAccuracy.setText(results.getAccuracy());
		}

		return view;
	}
}
