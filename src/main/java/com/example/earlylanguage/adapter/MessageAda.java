/*
 * Shows a list of Initials items as message rows with an icon, a time and a line of text. getView
 * picks the layout by paidOrMobile and parses the date part of each item's time. It then combines
 * a seven-day check, whether the item's content is "y", and the flag passed to the constructor to
 * choose the icon. With flag "History" it shows the item's state and hides the view with id
 * chakan; otherwise it shows a notice built from the teacher name and the type.
 */
package com.example.earlylanguage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.earlylanguage.R;
import com.example.earlylanguage.entity.Initials;
import com.example.earlylanguage.utils.ContrastType;
import com.example.earlylanguage.utils.SplitStringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 消息页面
 *
 */
public class MessageAda extends BaseAdapter {
	private Long nowTime;
	private LayoutInflater mInflater;
	private List<Initials> list;
	private boolean paidOrMobile=true;
	/**
	 * Compared with "History" in getView for every row, so it must not be null.
	 */
	private String flag;
	
	public MessageAda(List<Initials> list, Context context,boolean paidOrMobile,String flag){
		this.list=list;
		this.paidOrMobile=paidOrMobile;
		this.flag=flag;
		mInflater=LayoutInflater.from(context);
		nowTime = (new Date().getTime() / 1000 / 60 / 60 / 24);
	}
	public void notifyDataSetChanged()
	{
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=new ViewHolder();
		View view=null;
		if(paidOrMobile){
			view=mInflater.inflate(R.layout.message_listview, null);
		}else{
			view=mInflater.inflate(R.layout.mbmessage_listview, null);
		}
		holder.tvTime = (TextView) view.findViewById(R.id.showtime);
		holder.tvContent = (TextView) view.findViewById(R.id.showmsg);
		holder.tvChakan = (TextView) view.findViewById(R.id.chakan);
		holder.iconImg = (ImageView) view.findViewById(R.id.messsageImg);
		
		Initials initials = list.get(position);
		String time = initials.getTime();
		
		if(paidOrMobile){
			holder.tvTime.setText(time);
		}else{
			// This layout shows only the part before the first space, and leaves the time unset
			// when the split is empty; this local list shadows the adapter's list field.
			List<String> list=SplitStringUtil.splitString(time, " ");
			if(list.size()!=0){
				holder.tvTime.setText(list.get(0));
			}
		}
		

		// 计算当前时间与历史时间之间的时间差
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		int oldTime = 0;
		try {
			// Parsing only the part before the first space lets a time with a clock part still
			// match the yyyy-MM-dd pattern.
			Date date = sdf.parse(SplitStringUtil.splitString(initials.getTime(), " ").get(0));
			oldTime = (int) (date.getTime() / 1000 / 60 / 60 / 24);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		boolean isLastInvalid = false;
		// 判断
		if (oldTime + 7 > nowTime) {
			isLastInvalid = false;

		} else {
			isLastInvalid = true;

		}

		// Rows whose content is "y" get histoypers in History mode and messageiconnor otherwise,
		// whatever their age. Other rows get histornor in History mode, messageiconnor once the
		// seven days have passed, and messageicon while current.
		if (initials.getContent().equals("y")) {
			if(flag.equals("History")){
				holder.tvChakan.setVisibility(View.INVISIBLE);
				holder.iconImg.setImageResource(R.mipmap.histoypers);
			}else{
				holder.iconImg.setImageResource(R.mipmap.messageiconnor);
			}
		} else {
			if(flag.equals("History")){
				holder.iconImg.setImageResource(R.mipmap.histornor);
				holder.tvChakan.setVisibility(View.INVISIBLE);
			}else if(isLastInvalid){
				holder.iconImg.setImageResource(R.mipmap.messageiconnor);
			}else{
				holder.iconImg.setImageResource(R.mipmap.messageicon);
			}
		}
		
		
		String type = initials.getType();
		String typestr = ContrastType.getType(type);
		if (flag.equals("History")) {
			holder.tvContent.setText(initials.getState());
		} else {
			// The string returned by ContrastType.getType for the item's type code is inserted
			// into the notice text.
			holder.tvContent.setText(initials.getTeacherName() + "给您开了一份" + typestr + "处方作业,有效期7天。");
		}
		return view;
	}
	
	/**
	 * Holds the row's views for the current getView call only; it is never attached to the view.
	 */
	public class ViewHolder{
		private TextView tvTime;
		private TextView tvContent;
		private TextView tvChakan;
		private ImageView iconImg;
	}

}
