package com.example.earlylanguage.entity;

import java.io.Serializable;

/**
 * 分类理解
 */
public class Classification implements Serializable {

	private String itemId;
	private String itemIndex;
	private String itemName;
	private String className;
	private String description;
	private String sameClassQuestion;
	private String belongToAnswer;
	private String belongToQuestion;
	private String findBelongToAnswer;
	private String findBelongToQuestion;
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
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setSameClassQuestion(String sameClassQuestion) {
		this.sameClassQuestion = sameClassQuestion;
	}
	public String getBelongToAnswer() {
		return belongToAnswer;
	}
	public void setBelongToAnswer(String belongToAnswer) {
		this.belongToAnswer = belongToAnswer;
	}
	public void setBelongToQuestion(String belongToQuestion) {
		this.belongToQuestion = belongToQuestion;
	}
	public void setFindBelongToAnswer(String findBelongToAnswer) {
		this.findBelongToAnswer = findBelongToAnswer;
	}
	public String getFindBelongToQuestion() {
		return findBelongToQuestion;
	}
	public void setFindBelongToQuestion(String findBelongToQuestion) {
		this.findBelongToQuestion = findBelongToQuestion;
	}
	public String getClassId() {
		return classId;
	}
	public void setClassId(String classId) {
		this.classId = classId;
	}

}
