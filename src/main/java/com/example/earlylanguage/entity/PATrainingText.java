package com.example.earlylanguage.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.PascalNameFilter;

import java.util.ArrayList;

/**
 * 音位习得提交的内容
 */
public class PATrainingText {

	private String phoneme;

	private ArrayList<String> textList;

	private ArrayList<PAResult> resultList;

	public String getPhoneme() {
		return phoneme;
	}

	public void setPhoneme(String phoneme) {
		this.phoneme = phoneme;
	}

	public ArrayList<String> getTextList() {
		return textList;
	}

	public void setTextList(ArrayList<String> textList) {
		this.textList = textList;
	}

	public ArrayList<PAResult> getResultList() {
		return resultList;
	}

	public void setResultList(ArrayList<PAResult> resultList) {
		this.resultList = resultList;
	}

	/**
	 * {"Phoneme":…,"ResultList":[{"AssessResult":…,"RecordFilePath":…}],"TextList":[…]}
	 */
	@Override
	public String toString() {
		return JSON.toJSONString(this, new PascalNameFilter());
	}
}
