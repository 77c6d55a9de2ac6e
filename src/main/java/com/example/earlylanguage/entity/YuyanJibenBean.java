/*
 * Carries feedback for one word in basic language training: item name, display name, average
 * reaction time before the first tap and the correct-choice percentage. All four are kept as
 * Strings with plain accessors, so the reaction time and percentage are neither parsed nor checked
 * here.
 */
package com.example.earlylanguage.entity;

/**
 * 语言基本训练反馈
 */

public class YuyanJibenBean {

	/**
	 * 词语名称
	 */
	private String ItemName;
	
	/**
	 * 首次点击前平均反应时间
	 */
	private String ReactTime;
	
	/**
	 * 正确选择百分比
	 */
	private String RightPercent;
	
	/**
	 * 词语名称
	 */
	private String DisplayName;

	public String getItemName() {
		return ItemName;
	}

	public void setItemName(String itemName) {
		ItemName = itemName;
	}

	public String getReactTime() {
		return ReactTime;
	}

	public void setReactTime(String reactTime) {
		ReactTime = reactTime;
	}

	public String getRightPercent() {
		return RightPercent;
	}

	public void setRightPercent(String rightPercent) {
		RightPercent = rightPercent;
	}

	public String getDisplayName() {
		return DisplayName;
	}

	public void setDisplayName(String displayName) {
		DisplayName = displayName;
	}
	
	
}
