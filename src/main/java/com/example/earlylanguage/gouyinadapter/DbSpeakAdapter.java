/*
 * Binds DbListens rows to list items that show hanzi, pinyin, a result and, when the row has a
 * recording path, a tap-to-play image; each item's button opens DbSpeakActivity for that row.
 * Unlike a recycling adapter, getView inflates a fresh item view on every call and ignores
 * convertView, so no state carries over between rows. The button passes accountId, pinyin, course,
 * position and token in a Bundle under "initials" and then finishes the activity returned by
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
import android.widget.ImageView;
import android.widget.TextView;

import com.example.earlylanguage.MyApplication;
import com.example.earlylanguage.R;
import com.example.earlylanguage.entity.DbListens;
import com.example.earlylanguage.gouyin.DbSpeakActivity;
import com.example.earlylanguage.utils.RecordPlayer;

import java.util.List;

public class DbSpeakAdapter extends BaseAdapter{
	private List<DbListens> list;
	private Context context;
	private LayoutInflater mInflater;
	private String token;
	/**
	 * Shared across rows: each getView call overwrites it with the bound row's account id, and the
	 * button listeners read it when clicked.
	 */
	private String accountId;
	private String course;
	private boolean paidOrMobile;
	public DbSpeakAdapter(List<DbListens> list, Context context, String token,  String course, boolean paidOrMobile) {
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

	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Because a view is inflated on every call, each holder and the visibility set below start
		// fresh from the layout defaults.
		ViewHolder holder = new ViewHolder(); 
		View view;
		if(paidOrMobile){
			view = mInflater.inflate(R.layout.speak_listview, null);
		}else{
			view = mInflater.inflate(R.layout.mbspeak_listview, null);
		}
		
		holder.tvhanzi = (TextView)view.findViewById(R.id.hanzi1);
		holder.tvpinyin = (TextView)view.findViewById(R.id.pinyin1);
		holder.tvresult = (TextView)view.findViewById(R.id.result1);
		holder.tvtext = (TextView)view.findViewById(R.id.lt_tv_txt);
		holder.btn = (Button) view.findViewById(R.id.chongzuo1);
		holder.tvSr  = (ImageView)view.findViewById(R.id.lt_tv_sr);
		view.setTag(holder);
		
		final String path = list.get(position).getPath();
		
		// A null or empty path hides the play image and shows the text view instead; otherwise the
		// image keeps its layout visibility and each tap builds a new RecordPlayer to play that
		// file.
		if(path==null || path.length()==0){
			holder.tvSr.setVisibility(View.GONE);
			holder.tvtext.setVisibility(View.VISIBLE);
		}else{
			
			holder.tvSr.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					RecordPlayer pl = new RecordPlayer(context);
					pl.playRecordFile(path);
				}
			});
		}
		
		String hanzi = list.get(position).getHanzi();
		holder.tvhanzi.setText(hanzi);
		String result = list.get(position).getResult();
		// result must be non-null; the compared text shows in light grey, any other result in
		// black.
		if(result.equals("未评判")){
			holder.tvresult.setTextColor(Color.parseColor("#cccccc"));
		}else{
			holder.tvresult.setTextColor(Color.BLACK);
		}
		
		holder.tvresult.setText(result);
		final String pinyin = list.get(position).getPinyin();
		holder.tvpinyin.setText(pinyin);
		accountId= list.get(position).getAccountId();
		
		holder.btn.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DbSpeakActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("accountId", accountId);
				bundle.putString("pinYin",pinyin);
				bundle.putString("course",course);
				bundle.putInt("index",position);
				bundle.putString("token", token);
				intent.putExtra("initials",bundle);
				context.startActivity(intent);
				MyApplication.getActivity().finish();
				
			}
			
		});
		
		return view;
	}

	public class ViewHolder {
		public TextView tvhanzi;
		public TextView tvpinyin;
		public TextView tvresult;
		public TextView tvpath;
		public Button btn;
		public TextView tvtext;
		public ImageView tvSr;
	}
	

}
