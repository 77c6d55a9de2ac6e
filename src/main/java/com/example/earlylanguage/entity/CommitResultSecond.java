/*
 * Groups a phoneme with a list of texts and a list of CommitResult records. The setters keep the
 * given list references and the getters return them as they are, so edits made through a returned
 * list change this object.
 */
package com.example.earlylanguage.entity;

import java.util.ArrayList;

public class CommitResultSecond {

	private String phoneme;

	private ArrayList<String> textList;

	private ArrayList<CommitResult> resultList;

	/**
	 * @return 返回能获取得phoneme
	 */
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

	public ArrayList<CommitResult> getResultList() {
		return resultList;
	}

	public void setResultList(ArrayList<CommitResult> resultList) {
		this.resultList = resultList;
	}

}
