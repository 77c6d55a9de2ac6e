package com.example.earlylanguage.entity;

import java.io.Serializable;

/**
 * 处方作业记录
 */
public class StudyWord implements Serializable, Comparable<StudyWord> {

	private String ID;
	private String accountId;
	private String type;
	private String teacherName;
	/**
	 * 创建时间 yyyy-MM-ddTHH:mm:ss
	 */
	private String createTime;
	/**
	 * 日期 yyyy-MM-dd
	 */
	private String time;
	private String tittle;
	private String content;

	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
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
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTittle() {
		return tittle;
	}
	public void setTittle(String tittle) {
		this.tittle = tittle;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * 按创建时间倒序，最新的作业排在最前
	 */
	@Override
	public int compareTo(StudyWord another) {
		return another.getCreateTime().compareTo(createTime);
	}

}
