package com.example.earlylanguage.entity;

import java.io.Serializable;

/**
 * 训练中每题的结果
 */
public class Results implements Serializable {

	private String itemName;
	/**
	 * 用时，单位 1/100 秒
	 */
	private String time;
	/**
	 * 正确次数/总次数
	 */
	private String accuracy;

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getAccuracy() {
		return accuracy;
	}
	public void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}

}
