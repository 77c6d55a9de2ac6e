/*
 * Serializable data holder for one learning column: its id, the user's order value in it, the
 * owning course id and the column name. It also holds the prompt fields thing1, thing2, question,
 * whichOne1 and whichOne2. All nine are Strings with direct getters and setters, so an instance
 * can travel whole in an Intent or Bundle, and unset fields stay null.
 */
package com.example.earlylanguage.entity;

import java.io.Serializable;

public class SLearnMains implements Serializable {
	/**
	 * 栏目ID
	 */
	private String itemID;
	/**
	 * 用户在栏目中的顺序值
	 */
	private String itemIndex;
	/**
	 * 所属课程id
	 */
	private String ownedByClassID;
	/**
	 * 栏目名称
	 */
	private String itemName;
	/**
	 * W_who
	 */
	private String thing1;
	/**
	 * W_who
	 */
	private String thing2;
	/**
	 * 长句
	 */
	private String question;
	/**
	 * W_which
	 */
	private String whichOne1;
	/**
	 * W_which
	 */
	private String whichOne2;
	
	public String getWhichOne1() {
		return whichOne1;
	}

	public void setWhichOne1(String whichOne1) {
		this.whichOne1 = whichOne1;
	}

	public String getWhichOne2() {
		return whichOne2;
	}

	public void setWhichOne2(String whichOne2) {
		this.whichOne2 = whichOne2;
	}

	/**
	 * The accessors keep the capital ID spelling (itemID, ownedByClassID), unlike the itemId and
	 * classId accessors of Features and Functions.
	 */
	public String getItemID() {
		return itemID;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	public String getItemIndex() {
		return itemIndex;
	}

	public void setItemIndex(String itemIndex) {
		this.itemIndex = itemIndex;
	}

	public String getOwnedByClassID() {
		return ownedByClassID;
	}

	public void setOwnedByClassID(String ownedByClassID) {
		this.ownedByClassID = ownedByClassID;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getThing1() {
		return thing1;
	}

	public void setThing1(String thing1) {
		this.thing1 = thing1;
	}

	public String getThing2() {
		return thing2;
	}

	public void setThing2(String thing2) {
		this.thing2 = thing2;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

}
