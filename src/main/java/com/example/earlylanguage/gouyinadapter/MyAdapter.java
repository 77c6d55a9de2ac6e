/*
 * Lists Initials entries, each showing a teacher, a date and a course label built from the entry's
 * content and type, with a date button that reads as open or expired. The constructor fixes the
 * current day count and loads the lines of the pclist.txt asset, which getView uses to turn a
 * type-2 index into a label. getView parses the content and checks whether the entry's date is
 * within eight days of today. It attaches the same click handling to the whole row and to the date
 * button: open entries start one of three activities chosen by type, and expired ones show a
 * toast.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.earlylanguage.R;
import com.example.earlylanguage.entity.Initials;
import com.example.earlylanguage.gouyin.DbShowCizuActivity;
import com.example.earlylanguage.gouyin.PySecondPageActivity;
import com.example.earlylanguage.gouyin.YouDaoMainActivity;
import com.example.earlylanguage.utils.L;
import com.example.earlylanguage.utils.SplitStringUtil;
import com.example.earlylanguage.utils.ToastHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyAdapter extends BaseAdapter{
	private List<Initials> list;
	private Context context;
	/**
	 * Days since the epoch, taken once in the constructor, so an adapter kept across midnight
	 * keeps comparing against the day it was built.
	 */
	private Long nowTime;
	private String token;
	/**
	 * Lines of the pclist.txt asset in file order, indexed from 0 by the number carried in type-2
	 * content.
	 */
	private List<String> listFiles;
	private LayoutInflater mInflater;
	private boolean paidOrMobile = true;

	public MyAdapter(List<Initials> list, Context context, String token, boolean paidOrMobile) {
		this.list = list;
		this.context = context;
		this.token = token;
		this.paidOrMobile = paidOrMobile;
		this.mInflater = LayoutInflater.from(this.context);
		Date dt = new Date();
		// current time in whole days since the epoch
		nowTime = dt.getTime()/1000/60/60/24;
		// Called after context is set, since readFile opens the asset through context.
		listFiles = readFile();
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			if(paidOrMobile){
				convertView = mInflater.inflate(R.layout.gyshow_listview, null);
			}else{
				convertView = mInflater.inflate(R.layout.mbgyshow_listview, null);
			}
			holder.tvTime = (TextView)convertView.findViewById(R.id.tv_time);
			holder.tvCourse = (TextView)convertView.findViewById(R.id.tv_course);
			holder.btnStates  = (RelativeLayout) convertView.findViewById(R.id.btn_states);
			holder.tvTeacher  = (TextView)convertView.findViewById(R.id.tv_teacher);
			holder.dateBtn  = (Button)convertView.findViewById(R.id.date_btn);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final String teacherName = list.get(position).getTeacherName();
		holder.tvTeacher.setText(teacherName);
		final String pid = list.get(position).getPrescriptionID();	
		final String tvTime = list.get(position).getTime();
		holder.tvTime.setText(tvTime);
		final String type = list.get(position).getType();
		final String accountId = list.get(position).getAccountId();
		final String content = list.get(position).getContent();	
		// content must split on ':' into at least two pieces, or get(1) below throws; the first
		// piece is passed on as firstStr and the second as the course.
		List<String> listSpilts = SplitStringUtil.splitString(content, ":");
		String str = listSpilts.get(0);
		String pinYin = str;
		// When the first piece contains ']', the second piece of splitting it on ']' becomes the
		// label text; otherwise the whole first piece is used.
		if(str.contains("]")){
			List<String> listSpilts2 = SplitStringUtil.splitString(str, "]");
			pinYin = listSpilts2.get(1);
		}
		final String firstStr = str;
		
		final String secondStr = listSpilts.get(1);
		// Type "1" and any type other than "1" or "2" put the text straight into the label; type
		// "2" first swaps it for a pclist.txt line, so its pinYin must be a decimal index below
		// the line count, for example "3" selects the fourth line.
		if(type.equals("1")){
			holder.tvCourse.setText("音位习得("+pinYin+")");
		}else if(type.equals("2")){
			// for type 2 the value is an index into pclist.txt
			pinYin = listFiles.get(Integer.parseInt(pinYin));
			holder.tvCourse.setText("音位对比("+pinYin+")");
		}else{
			holder.tvCourse.setText("音位诱导("+pinYin+")");
		}
		final String lastPinyin = pinYin;
		SimpleDateFormat fmt=new SimpleDateFormat("yyyy-MM-dd");
		int  oldTime = 0;
		try {
			 // Both times are whole days since the epoch; if the date fails to parse, oldTime
			 // stays 0, and since 0 + 8 is far below any current day count, the entry shows as
			 // expired.
			 oldTime =(int) (fmt.parse(tvTime).getTime()/1000/60/60/24);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// an entry can be opened until 8 days after its date
		boolean isLastInvalid = false;
		// Inclusive check: an entry dated day 100 is still open on day 108 and expires on day 109.
		if(oldTime+8 >= nowTime){
			holder.dateBtn.setBackgroundResource(R.drawable.gymbdate2);
			holder.dateBtn.setTextColor(Color.parseColor("#ffffff"));
			holder.dateBtn.setText("进入");
			isLastInvalid = true;
		}else{
			holder.dateBtn.setBackgroundResource(R.drawable.gymbdate);
			holder.dateBtn.setTextColor(Color.parseColor("#000000"));
			holder.dateBtn.setText("已过期");
			isLastInvalid = false;
		}
		
		// Copied into a final local so the two anonymous listeners below can capture it; true
		// means the entry is still open.
		final boolean isInvalid = isLastInvalid;
		
		// Type "1" goes to PySecondPageActivity, type "2" to DbShowCizuActivity, and any other
		// type to YouDaoMainActivity, which receives firstStr in place of the type key; all
		// receive the bundle under "initials".
		holder.btnStates.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if(isInvalid){
					if(type.equals("1")){
						L.d("TAG","进来了");
						Intent intent = new Intent(context, PySecondPageActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("time",tvTime);
						bundle.putString("type",type);
						bundle.putString("accountId", accountId);
						bundle.putString("teacherName", teacherName);
						bundle.putString("pinYin",lastPinyin);
						bundle.putString("course",secondStr);
						bundle.putString("token", token);
						bundle.putString("pid", pid);
						
						intent.putExtra("initials",bundle);
						context.startActivity(intent);
					}else if(type.equals("2")){
						Intent intent = new Intent(context, DbShowCizuActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("time",tvTime);
						bundle.putString("type",type);
						bundle.putString("accountId", accountId);
						bundle.putString("teacherName", teacherName);
						bundle.putString("pinYin",lastPinyin);
						bundle.putString("course",secondStr);
						bundle.putString("token", token);
						bundle.putString("pid", pid);
						
						intent.putExtra("initials",bundle);
						context.startActivity(intent);
						
					}else{
						Intent intent = new Intent(context, YouDaoMainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("time",tvTime);
						bundle.putString("accountId", accountId);
						bundle.putString("teacherName", teacherName);
						bundle.putString("pinYin",lastPinyin);
						bundle.putString("course",secondStr);
						bundle.putString("firstStr", firstStr);
						bundle.putString("token", token);
						bundle.putString("pid", pid);
						
						intent.putExtra("initials",bundle);
						context.startActivity(intent);
					}
					
					
				}else{
					ToastHelper.show(context,"已过期");
				}
			}
		});
		// Repeats the row's click handling exactly, so tapping the date button or anywhere on the
		// row behaves the same; a change to one must be made to both.
		holder.dateBtn.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if(isInvalid){
					if(type.equals("1")){
						L.d("TAG","进来了");
						Intent intent = new Intent(context, PySecondPageActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("time",tvTime);
						bundle.putString("type",type);
						bundle.putString("accountId", accountId);
						bundle.putString("teacherName", teacherName);
						bundle.putString("pinYin",lastPinyin);
						bundle.putString("course",secondStr);
						bundle.putString("token", token);
						bundle.putString("pid", pid);
						
						intent.putExtra("initials",bundle);
						context.startActivity(intent);
						
					}else if(type.equals("2")){
						Intent intent = new Intent(context, DbShowCizuActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("time",tvTime);
						bundle.putString("type",type);
						bundle.putString("accountId", accountId);
						bundle.putString("teacherName", teacherName);
						bundle.putString("pinYin",lastPinyin);
						bundle.putString("course",secondStr);
						bundle.putString("token", token);
						bundle.putString("pid", pid);
						
						intent.putExtra("initials",bundle);
						context.startActivity(intent);
						
					}else{
						Intent intent = new Intent(context, YouDaoMainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("time",tvTime);
						bundle.putString("accountId", accountId);
						bundle.putString("teacherName", teacherName);
						bundle.putString("pinYin",lastPinyin);
						bundle.putString("course",secondStr);
						bundle.putString("firstStr", firstStr);
						bundle.putString("token", token);
						bundle.putString("pid", pid);
						
						intent.putExtra("initials",bundle);
						context.startActivity(intent);
					}
					
					
				}else{
					ToastHelper.show(context,"已过期");
				}
				
			}
		});
		return convertView;
	}
	
	/**
	 * Reads pclist.txt from the app's assets, one list entry per line; on an IOException it
	 * returns the lines read so far, possibly none.
	 */
	private List<String> readFile() {
		List<String> list = null; 
	        try{
	              list=new ArrayList<String>();  
	              InputStreamReader inputReader = new InputStreamReader(context.getAssets().open("pclist.txt"));
	            BufferedReader bufReader = new BufferedReader(inputReader);
	            String line="";
	            while((line = bufReader.readLine()) != null){
	            	list.add(line);
	            }
	            bufReader.close();
	            inputReader.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    return list;
	}
	
	public class ViewHolder {
		public TextView tvTime;
		public TextView tvCourse;
		public TextView tvTeacher;
		public Button dateBtn;
		public RelativeLayout btnStates;
	}
	
}
