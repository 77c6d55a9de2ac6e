package com.example.earlylanguage.entity;

import java.io.Serializable;

/**
 * 匹配理解
 */
public class Matching implements Serializable {

	private String itemId;
	private String itemIndex;
	private String itemName;
	private String className;
	private String thisIsMatch;
	private String thisIsObject;
	private String matchQuestion;
	private String matchAnswer;
	private String classId;

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public String getItemIndex() {
		return itemIndex;
	}
	public void setItemIndex(String itemIndex) {
		this.itemIndex = itemIndex;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getThisIsMatch() {
		return thisIsMatch;
	}
	public void setThisIsMatch(String thisIsMatch) {
		this.thisIsMatch = thisIsMatch;
	}
	public String getThisIsObject() {
		return thisIsObject;
	}
	public void setThisIsObject(String thisIsObject) {
		this.thisIsObject = thisIsObject;
	}
	public String getMatchQuestion() {
		return matchQuestion;
	}
	public void setMatchQuestion(String matchQuestion) {
		this.matchQuestion = matchQuestion;
	}
	public String getMatchAnswer() {
		return matchAnswer;
	}
	public void setMatchAnswer(String matchAnswer) {
		this.matchAnswer = matchAnswer;
	}
	public String getClassId() {
		return classId;
	}
	public void setClassId(String classId) {
		this.classId = classId;
	}

}
