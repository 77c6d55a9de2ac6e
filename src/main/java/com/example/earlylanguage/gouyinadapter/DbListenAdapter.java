/*
 * Binds a list of DbListens rows to list items, showing each row's hanzi, pinyin and result, and
 * gives each item a button that opens DbListenActivity for that row. The list, token and course
 * come in through the constructor. getView reads rows straight from the list by position and
 * recycles item views through a ViewHolder stored as the view's tag. The button passes the row's
 * data in a Bundle under "initials" and then finishes the activity returned by
 * MyApplication.getActivity().
 */
package com.example.earlylanguage.gouyinadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.earlylanguage.MyApplication;
import com.example.earlylanguage.R;
import com.example.earlylanguage.entity.DbListens;
import com.example.earlylanguage.gouyin.DbListenActivity;

import java.util.List;

public class DbListenAdapter extends BaseAdapter{
	private List<DbListens> list;
	private Context context;
	private LayoutInflater mInflater;
	private String token;
	private String course;
	/**
	 * Not set by the constructor; each getView call overwrites it with the account id of the row
	 * being bound, and the click listeners read this shared field when tapped.
	 */
	private String accountId;
	private boolean paidOrMobile;

	public DbListenAdapter(List<DbListens> list, Context context, String token, String course, boolean paidOrMobile) {
		this.list = list;
		this.context = context;
		this.token = token;
		this.mInflater = LayoutInflater.from(context);
		this.course = course;
		this.paidOrMobile = paidOrMobile;
	}

	
	public void  notifyDataSetChanged() {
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

		ViewHolder holder;
		// A view is inflated only when none is recycled; paidOrMobile picks one of two layouts,
		// and the same four ids are looked up in either one.
		if (convertView == null) {
			holder = new ViewHolder();
			if(paidOrMobile){
				convertView = mInflater.inflate(R.layout.dblisten_listview, null);
			}else{
				convertView = mInflater.inflate(R.layout.mbdblisten_listview, null);
			}
			holder.tvhanzi = (TextView)convertView.findViewById(R.id.hanzi);
			holder.tvpinyin = (TextView)convertView.findViewById(R.id.pinyin);
			holder.tvresult = (TextView)convertView.findViewById(R.id.result);
			holder.btn = (Button) convertView.findViewById(R.id.chongzuo);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		String hanzi = list.get(position).getHanzi();
		holder.tvhanzi.setText(hanzi);
		String result = list.get(position).getResult();
		// result must be non-null; the one text compared here is drawn in light grey and every
		// other result in red.
		if(result.equals("未答题")){
			holder.tvresult.setTextColor(Color.parseColor("#cccccc"));
		}else{
			holder.tvresult.setTextColor(Color.RED);
		}
		holder.tvresult.setText(result);
		final String pinyin = list.get(position).getPinyin();
		holder.tvpinyin.setText(pinyin);
		accountId= list.get(position).getAccountId();
		
		holder.btn.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DbListenActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("accountId", accountId);
				bundle.putString("pinYin",pinyin);
				bundle.putString("course",course);
				bundle.putInt("index",position);
				bundle.putString("token", token);
				intent.putExtra("initials",bundle);
				context.startActivity(intent);
				// Runs after startActivity, so the new screen is already launched when the current
				// activity closes.
				MyApplication.getActivity().finish();
			}
		});
		
		return convertView;
	}

	public class ViewHolder {
		public TextView tvhanzi;
		public TextView tvpinyin;
		public TextView tvresult;
		public Button btn;
	}
	

}
