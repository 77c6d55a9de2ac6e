/*
 * Shows one item per GyResults entry with its hanzi, its pinyin between slashes, an optional
 * tap-to-play recording and four outcome labels, and marks in red the one that matches the entry's
 * result. Every item also has a redo button that opens PracticeActivity for that position, passing
 * the pinyin, hanzi list, type, token and account id given to the constructor. getView inflates a
 * fresh view on each call, so label colours and visibility always start from the layout.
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
import com.example.earlylanguage.entity.GyResults;
import com.example.earlylanguage.gouyin.PracticeActivity;
import com.example.earlylanguage.utils.L;
import com.example.earlylanguage.utils.RecordPlayer;

import java.util.List;

public class ResultAdapter extends BaseAdapter {
	private Context context;
	private List<GyResults> list; 
	private LayoutInflater mInflater;
	private String pinyin;
	private String hanZis;
	private String type;
	private String  token;
	private String accountId;
	private boolean paidOrMobile;

	public ResultAdapter(Context context, List<GyResults> list,String pinyin,String hanZi,String type,String token,String accountId,boolean paidOrMobile){
		this.context = context;
		this.list = list;
		this.pinyin = pinyin;
		this.hanZis = hanZi;
		this.type = type;
		this.token = token;
		this.accountId = accountId;
		this.paidOrMobile = paidOrMobile;

		mInflater = LayoutInflater.from(context);
	}

	public void  notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup paren) {
		// convertView is never reused, so colours set on one row cannot leak into another row's
		// view.
		ViewHolder holder = new ViewHolder();
		View view;
		if(paidOrMobile){
			view = mInflater.inflate(R.layout.gyresult_listview, null);
		}else{
			view = mInflater.inflate(R.layout.gymbresult_listview, null);
		}

		holder.tvZq = (TextView)view.findViewById(R.id.tv_corret_lv);
		holder.tvMiss = (TextView)view.findViewById(R.id.tv_miss_lv);
		holder.tvWq = (TextView)view.findViewById(R.id.tv_discort_lv);
		holder.tvRp = (TextView)view.findViewById(R.id.tv_repealce_lv);
		holder.btnCz = (Button)view.findViewById(R.id.btn_chongzuo);
		holder.tvHz = (TextView)view.findViewById(R.id.lt_tv_hz);
		holder.tvtext = (TextView)view.findViewById(R.id.lt_tv_txt);
		holder.tvpy = (TextView)view.findViewById(R.id.lt_tv_py);
		holder.tvSr  = (ImageView)view.findViewById(R.id.lt_tv_sr);
		view.setTag(holder);

		final String path = list.get(position).getPath();

		// No path means no recording: the play image is hidden and the text view shown; otherwise
		// each tap makes a new RecordPlayer for that file.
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

		holder.tvHz.setText(list.get(position).getHanzi());
		holder.tvpy.setText("/"+list.get(position).getPinyin()+"/");

		String result = list.get(position).getResult();
		// A null result only logs; a result matching none of the four compared texts leaves all
		// four labels in their layout colour, and at most one label turns red.
		if(result==null){
			L.d("TAG","结果未赋值！");
		}else if(result.equals("正确")){
			holder.tvZq.setTextColor(Color.RED);
		}else if(result.equals("遗漏")){
			holder.tvMiss.setTextColor(Color.RED);
		}else if(result.equals("歪曲")){
			holder.tvWq.setTextColor(Color.RED);
		}else if(result.equals("替代")){
			holder.tvRp.setTextColor(Color.RED);
		}

		holder.btnCz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position goes in as a string and the bundle travels under "psoDate"; the
				// activity from MyApplication.getActivity() is finished right after the new one is
				// started.
				Intent intent = new Intent(context, PracticeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("position", ""+position);
				bundle.putString("token", token);
				bundle.putString("pinYin",pinyin);
				bundle.putString("type",type);
				bundle.putString("accountId", accountId);
				bundle.putString("HanZiList",hanZis);
				intent.putExtra("psoDate",bundle);
				context.startActivity(intent);
				MyApplication.getActivity().finish();
			}

		});

		return view;
	}

	/**
	 * Its fields are private yet reachable from getView because it is an inner class of this
	 * adapter.
	 */
	public class ViewHolder {
		private TextView tvZq;
		private TextView tvMiss;
		private TextView tvWq;
		private TextView tvRp;
		private Button btnCz;
		private TextView tvHz;
		private TextView tvpy;
		private TextView tvtext;
		private ImageView tvSr;
	}

}
