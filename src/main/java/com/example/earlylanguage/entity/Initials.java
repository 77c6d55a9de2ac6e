package com.example.earlylanguage.entity;

/**
 * 构音处方、消息与历史记录
 */
public class Initials implements Comparable<Initials> {

	private String prescriptionID;
	private String accountId;
	private String type;
	private String teacherName;
	/**
	 * 日期，yyyy-MM-dd 开头
	 */
	private String time;
	/**
	 * 处方内容，消息与历史中为是否已读
	 */
	private String content;
	/**
	 * 历史记录中提交的类型
	 */
	private String state;

	public String getPrescriptionID() {
		return prescriptionID;
	}
	public void setPrescriptionID(String prescriptionID) {
		this.prescriptionID = prescriptionID;
	}
	public String getAccountId() {
		return accountId;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTeacherName() {
		return teacherName;
	}
	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * 按时间倒序，最新的排在最前
	 */
	@Override
	public int compareTo(Initials another) {
		return another.getTime().compareTo(time);
	}

}
