/*
 * Binds a list of StudyWord records to rows that show a date, a title built from picture names,
 * and a train button. Each getView call inflates a fresh row from one of two layouts chosen by
 * paidOrMobile. It then decodes the record's content string into names from one of two fixed
 * arrays and compares the record's date with the day count taken in the constructor. Rows more
 * than seven days old get a grey button and only a toast on click. Newer rows open
 * SKnowShowActivity with the decoded values in a Bundle under the "Date" extra.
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
import com.example.earlylanguage.sentence.know.SKnowShowActivity;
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

public class SKShowListAda extends BaseAdapter {

	private List<StudyWord> list;
	private LayoutInflater mInflater;
	private Context context;
	private TextView tvTime, tvContent;
	private Button trainBtn;
	private boolean paidOrMobile = true;
	/**
	 * Lookup tables for the index lists in a record's content. types0 serves records whose title
	 * is "0" and types1 serves all others; each has 24 entries, so valid indexes run from 0 to 23.
	 */
	private String[] types0 = { "屋顶", "公园长凳", "老虎", "鸭群", "闪电", "攀缘架", "太空", "热带雨林",
			"爬树", "阳台", "浇花", "瀑布", "工地", "向日葵", "装瓶机", "天空", "海洋世界", "果盘", "轮胎垃圾",
			"一家人", "厨房", "施工现场", "河面上", "雪山" };
	private String[] types1 = { "厨师", "午餐", "足球小子", "爸爸", "卧室", "滑板", "骑车", "画画", "化妆",
			"钓鱼", "小丑", "野餐", "旅行", "看书", "打电话", "玩具柜", "照镜子", "小女孩", "吹萨克斯", "工作",
			"男孩", "老爷爷", "弹吉他", "裁缝店" };
	/**
	 * Whole days since the epoch, fixed when the adapter is built; for example 172,800,000 ms
	 * gives 2.
	 */
	private Long nowTime;

	public SKShowListAda(List<StudyWord> list, Context context,
			boolean paidOrMobile) {
		this.list = list;
		this.context = context;
		this.paidOrMobile = paidOrMobile;
		mInflater = LayoutInflater.from(context);
		nowTime = (new Date().getTime() / 1000) / 60 / 60 / 24;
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
		View view = null;
		if (paidOrMobile) {
			view = mInflater.inflate(R.layout.skshowlist_list, null);
		} else {
			view = mInflater.inflate(R.layout.mbskshowlist_list, null);
		}
		tvTime = (TextView) view.findViewById(R.id.tv_time);
		tvContent = (TextView) view.findViewById(R.id.tv_name);
		trainBtn = (Button) view.findViewById(R.id.train_btn);
		String time = list.get(position).getTime();
		tvTime.setText(time);

		String type = list.get(position).getTittle();
		final String tittle;
		StringBuffer sbBuffer = new StringBuffer();
		if (type.equals("0")) {
			sbBuffer.append("多了什么:");
			tittle = "多了什么";
		} else {
			sbBuffer.append("有什么不同:");
			tittle = "有什么不同";
		}

		// The content needs at least two ";"-separated parts. The first holds comma-separated
		// array indexes, and the second ends with level, work time and accuracy as its last three
		// fields; fewer parts or fields throw IndexOutOfBoundsException.
		List<String> conList = SplitStringUtil.splitString(list.get(position)
				.getContent(), ";");
		List<String> indexes = SplitStringUtil.splitString(conList.get(0), ",");

		List<String> secondList = SplitStringUtil.splitString(conList.get(1),
				",");
		final String workTime = secondList.get(secondList.size() - 2);
		final String accury = secondList.get(secondList.size() - 1);
		final String jibie = secondList.get(secondList.size() - 3);
		final ArrayList<String> listValue = new ArrayList<String>();
		for (int i = 0; i < indexes.size(); i++) {
			// A non-numeric index throws NumberFormatException, and an index outside 0–23 throws
			// ArrayIndexOutOfBoundsException while the row is drawn.
			int index = Integer.parseInt(indexes.get(i));
			if (type.equals("0")) {
				// The separator follows every name but the last: indexes 2 and 5 with type "0"
				// give types0[2], "、", types0[5].
				if (i == indexes.size() - 1) {
					sbBuffer.append(types0[index]);
				} else {
					sbBuffer.append(types0[index] + "、");
				}
				listValue.add(types0[index]);

			} else {
				if (i == indexes.size() - 1) {
					sbBuffer.append(types1[index]);
				} else {
					sbBuffer.append(types1[index] + "、");
				}
				listValue.add(types1[index]);

			}

		}

		tvContent.setText(sbBuffer);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		int oldTime = 0;
		// If the date does not parse, oldTime stays 0 and lastTime becomes 7, so the row is
		// treated as expired.
		try {
			Date date = sdf.parse(time); // 转化成日期类型
			oldTime = (int) ((date.getTime() / 1000) / 60 / 60 / 24);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// entries stay usable for seven days
		final int lastTime = oldTime + 7;
		final boolean isInvalid;
		// isInvalid is true while the entry is still in its window: an entry dated day 100 stays
		// usable through day 107 and turns grey on day 108.
		if (lastTime >= nowTime) {
			isInvalid = true;
		} else {
			isInvalid = false;
			trainBtn.setBackgroundResource(R.drawable.garybtnshape);
		}
		trainBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isInvalid) {

					// The button is disabled while the intent is built and re-enabled once
					// startActivity returns.
					trainBtn.setClickable(false);
					Intent intent = new Intent(context,
							SKnowShowActivity.class);
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("listContent", listValue);

					bundle.putString("Project", tittle);
					bundle.putString("WorkTime", workTime);
					bundle.putString("Accury", accury);
					bundle.putString("leval", jibie);
					bundle.putSerializable("studyWord", list.get(position));
					intent.putExtra("Date", bundle);
					context.startActivity(intent);
					trainBtn.setClickable(true);

				} else {
					ToastHelper.show(context, "已过期");
				}
			}
		});
		return view;
	}

	/**
	 * Reads an asset file line by line. On an IOException it prints the trace and returns the
	 * lines read so far, so the result is never null.
	 */
	public List<String> readFile(Context context, String fname) {
		List<String> list = null;
		try {
			list = new ArrayList<String>();
			InputStreamReader inputReader = new InputStreamReader(context
					.getAssets().open(fname));
			BufferedReader br = new BufferedReader(inputReader);
			String str = "";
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

}
