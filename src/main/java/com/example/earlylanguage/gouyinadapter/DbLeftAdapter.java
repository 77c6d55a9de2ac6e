package com.example.earlylanguage.gouyinadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.earlylanguage.R;

import java.util.List;

/**
 * 音位对比侧边栏，每行显示一组对比词，如“包/抛”。
 */
public class DbLeftAdapter extends BaseAdapter{
	private List<String> list;
	private LayoutInflater mInflater;

	public DbLeftAdapter(List<String> list, Context context) {
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.dbleft_listview, null);
			holder.tvhanzi = (TextView)convertView.findViewById(R.id.hanzi);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvhanzi.setText(list.get(position));
		return convertView;
	}

	public class ViewHolder {
		public TextView tvhanzi;
	}

}
