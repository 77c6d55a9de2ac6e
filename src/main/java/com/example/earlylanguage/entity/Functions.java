/*
 * Serializable data holder for one function-comprehension item: ten String properties for item id,
 * index and name, class id and name, and the prompt texts pleaseFind, thisIs, description,
 * findFunction and findObject. Each accessor reads or writes its field directly, so an unset
 * property returns null.
 */
package com.example.earlylanguage.entity;

import java.io.Serializable;

/**
 * 功能理解
 */
public class Functions implements Serializable{
	
	private String itemId;
    private String itemIndex;
    private String itemName;
    private String className;
    /**
     * Prompt texts are stored exactly as given; this class does no formatting or joining.
     */
    private String pleaseFind;
    private String thisIs;
    private String description;
    private String findFunction;
    private String findObject;
    private String classId;
    
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getItemId() {
		return itemId;
	}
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
	public String getPleaseFind() {
		return pleaseFind;
	}
	public void setPleaseFind(String pleaseFind) {
		this.pleaseFind = pleaseFind;
	}
	public String getThisIs() {
		return thisIs;
	}
	public void setThisIs(String thisIs) {
		this.thisIs = thisIs;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getFindFunction() {
		return findFunction;
	}
	public void setFindFunction(String findFunction) {
		this.findFunction = findFunction;
	}
	public String getFindObject() {
		return findObject;
	}
	public void setFindObject(String findObject) {
		this.findObject = findObject;
	}
	public String getClassId() {
		return classId;
	}
	public void setClassId(String classId) {
		this.classId = classId;
	}
	
	
}
