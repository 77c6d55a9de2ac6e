/*
 * Plain data holder for a course entry: four String fields for name, index, id and owning schedule
 * id. Each has a getter and setter with no checks, so an unset field reads as null.
 */
package com.example.earlylanguage.entity;

public class Category {
	
	/**
	 * 课程名称
	 */
	private String subClassName; 
	
	/**
	 * 课程编号
	 */
	private String subClassIndex;
	
	/**
	 * 课程ID
	 */
	
	private String subClassId;
	
	/**
	 * 上课课表的ID
	 */
	private String ownedByClassId;
	
	public String getSubClassId() {
		return subClassId;
	}
	public void setSubClassId(String subClassId) {
		this.subClassId = subClassId;
	}
	public String getOwnedByClassId() {
		return ownedByClassId;
	}
	public void setOwnedByClassId(String ownedByClassId) {
		this.ownedByClassId = ownedByClassId;
	}

	public String getSubClassName() {
		return subClassName;
	}
	public void setSubClassName(String subClassName) {
		this.subClassName = subClassName;
	}
	public String getSubClassIndex() {
		return subClassIndex;
	}
	public void setSubClassIndex(String subClassIndex) {
		this.subClassIndex = subClassIndex;
	}
	
	
}
