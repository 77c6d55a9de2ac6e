/*
 * Shows SLearns records as rows naming a project and the item names it contains, each with a study
 * button and a train button. The constructor loads two asset tables, seasy.txt and suse.txt, into
 * SLearnMains lists once. getView then splits each record's content on "-" into item IDs and looks
 * them up in the table chosen by the record's numeric type. The matched names and entities go into
 * a Bundle under the "Date" extra. The study button sends them to SLStudyActivity; the train
 * button sends them to SLTrainMainActivtiy along with project, work time, accuracy and the linked
 * StudyWord.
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
import com.example.earlylanguage.entity.SLearnMains;
import com.example.earlylanguage.entity.SLearns;
import com.example.earlylanguage.sentence.learn.SLStudyActivity;
import com.example.earlylanguage.sentence.learn.SLTrainMainActivtiy;
import com.example.earlylanguage.utils.SplitStringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SLShowListAda extends BaseAdapter {

	private List<SLearns> list;
	private LayoutInflater mInflater;
	private Context context;
	private TextView tvProject, tvContent;
	private Button studyBtn, trainBtn;
	/**
	 * Holds the items parsed from seasy.txt, while mainsList2 holds those from suse.txt. Both are
	 * filled only in the constructor and are read by every getView call.
	 */
	private List<SLearnMains> mainsList = new ArrayList<SLearnMains>();
	private List<SLearnMains> mainsList2 = new ArrayList<SLearnMains>();
	private boolean paidOrMobile = true;

	public SLShowListAda(List<SLearns> list, Context context,
			boolean paidOrMobile) {
		this.list = list;
		this.context = context;
		this.paidOrMobile = paidOrMobile;
		mInflater = LayoutInflater.from(context);
		List<String> listFilesEasy = readFile(context, "seasy.txt");
		List<String> listFilesUse = readFile(context, "suse.txt");
		// Each line must have at least nine comma-separated fields, in the order set below. A
		// shorter line throws IndexOutOfBoundsException and stops construction, and a missing
		// asset yields an empty list and so an empty table.
		for (int i = 0; i < listFilesEasy.size(); i++) {

			List<String> listStrs = SplitStringUtil.splitString(
					listFilesEasy.get(i), ",");
			SLearnMains sLearnMains = new SLearnMains();
			sLearnMains.setItemID(listStrs.get(0));
			sLearnMains.setItemIndex(listStrs.get(1));
			sLearnMains.setOwnedByClassID(listStrs.get(2));
			sLearnMains.setItemName(listStrs.get(3));
			sLearnMains.setThing1(listStrs.get(4));
			sLearnMains.setThing2(listStrs.get(5));
			sLearnMains.setQuestion(listStrs.get(6));
			sLearnMains.setWhichOne1(listStrs.get(7));
			sLearnMains.setWhichOne2(listStrs.get(8));
			mainsList.add(sLearnMains);
		}

		for (int i = 0; i < listFilesUse.size(); i++) {

			List<String> listStrs = SplitStringUtil.splitString(
					listFilesUse.get(i), ",");
			SLearnMains sLearnMains = new SLearnMains();
			sLearnMains.setItemID(listStrs.get(0));
			sLearnMains.setItemIndex(listStrs.get(1));
			sLearnMains.setOwnedByClassID(listStrs.get(2));
			sLearnMains.setItemName(listStrs.get(3));
			sLearnMains.setThing1(listStrs.get(4));
			sLearnMains.setThing2(listStrs.get(5));
			sLearnMains.setQuestion(listStrs.get(6));
			sLearnMains.setWhichOne1(listStrs.get(7));
			sLearnMains.setWhichOne2(listStrs.get(8));
			mainsList2.add(sLearnMains);
		}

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

		// A new row view is inflated on every call; convertView is not reused.
		View view = null;
		if (paidOrMobile) {
			view = mInflater.inflate(R.layout.slshowlist_list, null);
		} else {
			view = mInflater.inflate(R.layout.mbslshowlist_list, null);
		}
		tvProject = (TextView) view.findViewById(R.id.project_txt);
		tvContent = (TextView) view.findViewById(R.id.content);
		studyBtn = (Button) view.findViewById(R.id.study_btn);
		trainBtn = (Button) view.findViewById(R.id.train_btn);
		SLearns sLearns = list.get(position);
		final String project = sLearns.getProject();
		tvProject.setText(project);

		final String workTime = sLearns.getWorkTime();
		final String accury = sLearns.getAccury();
		List<String> valueList = SplitStringUtil.splitString(
				sLearns.getContent(), "-");
		final String type = sLearns.getType();
		// Throws NumberFormatException if the type string is not a whole number.
		final int typeInt = Integer.parseInt(type);
		final ArrayList<String> strValueList = new ArrayList<String>();
		final ArrayList<SLearnMains> listMains = new ArrayList<SLearnMains>();
		StringBuffer sBuffer = new StringBuffer();
		// types above 4 use the items from suse.txt, the rest those from seasy.txt
		if (typeInt > 4) {
			// IDs are matched by exact string equality, in the order they appear in the content.
			// An ID with no match is skipped, and an ID found twice in the table adds both items.
			// For example, content "3-7" with type 2 yields the seasy names for IDs 3 and 7,
			// joined with a trailing space after each.
			for (int i = 0; i < valueList.size(); i++) {
				String itemId = valueList.get(i);
				for (int j = 0; j < mainsList2.size(); j++) {
					String id = mainsList2.get(j).getItemID();
					if (itemId.equals(id)) {
						strValueList.add(mainsList2.get(j).getItemName());
						sBuffer.append(mainsList2.get(j).getItemName() + " ");
						listMains.add(mainsList2.get(j));
					}

				}
			}

		} else {
			for (int i = 0; i < valueList.size(); i++) {
				String itemId = valueList.get(i);
				for (int j = 0; j < mainsList.size(); j++) {
					String id = mainsList.get(j).getItemID();
					if (itemId.equals(id)) {
						strValueList.add(mainsList.get(j).getItemName());
						sBuffer.append(mainsList.get(j).getItemName() + " ");
						listMains.add(mainsList.get(j));
					}
				}
			}
		}

		tvContent.setText(sBuffer);
		studyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The study screen receives only the names, the type and the matched entities.
				Intent intent = new Intent(context, SLStudyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("listTittle", strValueList);
				bundle.putInt("type", typeInt);
				bundle.putSerializable("EntityObject", listMains);
				intent.putExtra("Date", bundle);
				context.startActivity(intent);

			}
		});

		trainBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled while the intent is built and re-enabled once startActivity returns.
				trainBtn.setClickable(false);
				Intent intent = new Intent(context, SLTrainMainActivtiy.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("listTittle", strValueList);
				bundle.putInt("type", typeInt);
				bundle.putSerializable("EntityObject", listMains);

				bundle.putString("Project", project);
				bundle.putString("WorkTime", workTime);
				bundle.putString("Accury", accury);
				bundle.putSerializable("studyWord", list.get(position)
						.getStudyWord());

				intent.putExtra("Date", bundle);
				context.startActivity(intent);
				trainBtn.setClickable(true);

			}
		});
		return view;
	}

	/**
	 * Reads an asset file into lines. An IOException leaves the lines read before it, so the table
	 * built from the result may be partial but is never null.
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
