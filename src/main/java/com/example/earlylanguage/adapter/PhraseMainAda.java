/*
 * Shows a list of StudyWord phrase items, each with a date, a labelled list of phrases, and study
 * and train buttons. The constructor loads five asset word lists, one for each phrase category.
 * getView reads each item's content as a category code followed by line indexes, looks those lines
 * up in the matching list and joins them for display. The same seven-day check as the essay
 * adapter decides whether the buttons start PhraseStudyActivity or PhraseTrainActivity, or are
 * greyed and only show a toast.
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
import com.example.earlylanguage.phrase.PhraseStudyActivity;
import com.example.earlylanguage.phrase.PhraseTrainActivity;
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

/*
 * 词组词义的适配器
 */
public class PhraseMainAda extends BaseAdapter {
	private Context context;// 运行上下文
	private List<StudyWord> list; // 信息集合
	private Long nowTime;
	private LayoutInflater mInflater;

	/**
	 * Each list holds one asset file's lines in order, indexed by zero-based line number:
	 * listFiles for code "0", listFiles2 for "1", listFiles3 for "2", listFiles4 for "3", and
	 * listFiles5 for any other code.
	 */
	private List<String> listFiles = new ArrayList<String>();// 并列
	private List<String> listFiles2 = new ArrayList<String>();// 动宾
	private List<String> listFiles3 = new ArrayList<String>();// 主谓
	private List<String> listFiles4 = new ArrayList<String>();// 偏正
	private List<String> listFiles5 = new ArrayList<String>();// 介宾

	private boolean paidOrMobile = true;

	/**
	 * 构造器
	 *
	 * @param list
	 * @param context
	 */
	public PhraseMainAda(List<StudyWord> list, Context context, boolean paidOrMobile) {
		this.list = list;
		this.context = context;
		this.paidOrMobile = paidOrMobile;
		mInflater = LayoutInflater.from(context);
		// Whole days since the epoch, taken once at construction by dividing milliseconds by 1000,
		// 60, 60 and 24.
		nowTime = (new Date().getTime() / 1000 / 60 / 60 / 24);

		// These reads go through context.getAssets(), so they must stay after context is assigned
		// above.
		listFiles = readFile();
		listFiles2 = readFile2();
		listFiles3 = readFile3();
		listFiles4 = readFile4();
		listFiles5 = readFile5();

	}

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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();

		View view = null;
		if (paidOrMobile) {
			view = mInflater.inflate(R.layout.phrasemainada_listview, null);
		} else {
			view = mInflater.inflate(R.layout.mbphrasemainada_listview, null);
		}
		holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
		holder.tvContent = (TextView) view.findViewById(R.id.content);
		holder.btnStudy = (Button) view.findViewById(R.id.studybtn);
		holder.btnTran = (Button) view.findViewById(R.id.tranbtn);
		view.setTag(holder);
		String time = list.get(position).getTime();
		// Dashes become dots only in the displayed text; the original string is still parsed with
		// the yyyy-MM-dd pattern below.
		holder.tvTime.setText(time.replace("-", "."));

		final String content = list.get(position).getContent();
		L.d("TAG", "内容：" + content);
		StringBuffer sBuffer = new StringBuffer();
		List<String> listSpilts = SplitStringUtil.splitString(content, ":");
		final String classific = listSpilts.get(0);
		final List<String> listResult = SplitStringUtil.splitString(listSpilts.get(1), ";");
		final List<String> indexes = SplitStringUtil.splitString(listResult.get(0), ",");
		int index;
		String str;
		final ArrayList<String> listString = new ArrayList<String>();

		// Each branch appends its label, then every looked-up line followed by "、" except after
		// the last one, and collects the lines into listString for the started activities. A
		// non-numeric index throws NumberFormatException, and an index at or beyond the file's
		// line count throws from get.
		if (classific.equals("0")) {
			sBuffer.append("并列: ");
			for (int i = 0; i < indexes.size(); i++) {
				index = Integer.parseInt(indexes.get(i));
				str = listFiles.get(index);
				if (i < indexes.size() - 1) {
					sBuffer.append(str + "、");
				} else {
					sBuffer.append(str);
				}

				listString.add(str);
			}

		} else if (classific.equals("1")) {
			sBuffer.append("动宾: ");
			for (int i = 0; i < indexes.size(); i++) {
				index = Integer.parseInt(indexes.get(i));
				str = listFiles2.get(index);
				if (i < indexes.size() - 1) {
					sBuffer.append(str + "、");
				} else {
					sBuffer.append(str);
				}
				listString.add(str);
			}

		} else if (classific.equals("2")) {
			sBuffer.append("主谓: ");
			for (int i = 0; i < indexes.size(); i++) {
				index = Integer.parseInt(indexes.get(i));
				str = listFiles3.get(index);
				if (i < indexes.size() - 1) {
					sBuffer.append(str + "、");
				} else {
					sBuffer.append(str);
				}
				listString.add(str);
			}

		} else if (classific.equals("3")) {
			sBuffer.append("偏正: ");
			for (int i = 0; i < indexes.size(); i++) {
				index = Integer.parseInt(indexes.get(i));
				str = listFiles4.get(index);
				if (i < indexes.size() - 1) {
					sBuffer.append(str + "、");
				} else {
					sBuffer.append(str);
				}

				listString.add(str);
			}

		} else {
			sBuffer.append("介宾: ");
			for (int i = 0; i < indexes.size(); i++) {
				index = Integer.parseInt(indexes.get(i));
				str = listFiles5.get(index);
				if (i < indexes.size() - 1) {
					sBuffer.append(str + "、");
				} else {
					sBuffer.append(str);
				}

				listString.add(str);
			}

		}

		holder.tvContent.setText(sBuffer.toString());

		// 计算当前时间与历史时间之间的时间差
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Stays 0 if the date fails to parse, so 0 + 7 is below today's day count and the row is
		// treated as expired.
		int oldTime = 0;
		try {
			oldTime = (int) (sdf.parse(time).getTime() / 1000 / 60 / 60 / 24);
			L.d("TAG", "历史时间：" + oldTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 判断
		final boolean isLastInvalid;
		// Inclusive check: with oldTime 19000 the buttons stay active up to nowTime 19007 and grey
		// out from 19008.
		if (oldTime + 7 >= nowTime) {
			isLastInvalid = true;

		} else {
			holder.btnStudy.setBackgroundResource(R.drawable.garybtnshape);
			holder.btnTran.setBackgroundResource(R.drawable.garybtnshape);

			isLastInvalid = false;

		}

		holder.btnStudy.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				if (isLastInvalid) {
					Intent intent = new Intent(context, PhraseStudyActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("content", content);
					// The study screen gets the raw content, the looked-up phrases, the category
					// code and the item's ID as "pid", all in one bundle sent as the extra named
					// "Date".
					bundle.putStringArrayList("ListString", listString);
					bundle.putString("classific", classific);
					bundle.putString("pid", list.get(position).getID());
					intent.putExtra("Date", bundle);
					context.startActivity(intent);
				} else {
					ToastHelper.show(context, "已过期");
				}

			}
		});

		holder.btnTran.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				if (isLastInvalid) {

					Intent intent = new Intent(context, PhraseTrainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("content", content);
					bundle.putStringArrayList("ListString", listString);
					bundle.putString("classific", classific);
					// The train screen receives the whole StudyWord serialized, in place of the
					// "pid" string the study screen gets.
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

	/**
	 * Reads binglie.txt from assets, one list entry per line, decoded with the platform default
	 * charset, which is UTF-8 on Android. The list is created before the file is opened, so an
	 * IOException returns the lines read so far, or none, rather than null, and later lookups fail
	 * for indexes past them.
	 */
	private List<String> readFile() {
		List<String> list = null;
		try {
			list = new ArrayList<String>();
			InputStreamReader inputReader = new InputStreamReader(context.getAssets().open("binglie.txt"));
			BufferedReader br = new BufferedReader(inputReader);
			String str;
			while ((str = br.readLine()) != null) {
				list.add(str);
			}
			br.close();
			inputReader.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Same as readFile, for dongbing.txt, the list used for code "1".
	 */
	private List<String> readFile2() {
		List<String> list = null;
		try {
			list = new ArrayList<String>();
			InputStreamReader inputReader = new InputStreamReader(context.getAssets().open("dongbing.txt"));
			BufferedReader br = new BufferedReader(inputReader);
			String str;
			while ((str = br.readLine()) != null) {
				list.add(str);
			}
			br.close();
			inputReader.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Same as readFile, for zhuwei.txt, the list used for code "2".
	 */
	private List<String> readFile3() {
		List<String> list = null;
		try {
			list = new ArrayList<String>();
			InputStreamReader inputReader = new InputStreamReader(context.getAssets().open("zhuwei.txt"));
			BufferedReader br = new BufferedReader(inputReader);
			String str;
			while ((str = br.readLine()) != null) {
				list.add(str);
			}
			br.close();
			inputReader.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Same as readFile, for pianzheng.txt, the list used for code "3".
	 */
	private List<String> readFile4() {
		List<String> list = null;
		try {
			list = new ArrayList<String>();
			InputStreamReader inputReader = new InputStreamReader(context.getAssets().open("pianzheng.txt"));
			BufferedReader br = new BufferedReader(inputReader);
			String str;
			while ((str = br.readLine()) != null) {
				list.add(str);
			}
			br.close();
			inputReader.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Same as readFile, for jiebing.txt, the list used for every other code.
	 */
	private List<String> readFile5() {
		List<String> list = null;
		try {
			list = new ArrayList<String>();
			InputStreamReader inputReader = new InputStreamReader(context.getAssets().open("jiebing.txt"));
			BufferedReader br = new BufferedReader(inputReader);
			String str;
			while ((str = br.readLine()) != null) {
				list.add(str);
			}
			br.close();
			inputReader.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return list;
	}

	/**
	 * A new holder is built on each getView call and attached to the row with setTag.
	 */
	public class ViewHolder {
		public TextView tvTime;
		public TextView tvContent;
		public Button btnStudy;
		public Button btnTran;
	}
}
