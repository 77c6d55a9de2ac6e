/*
 * Serializable data holder for one training item: eleven String properties for item id, index and
 * name, class id and name, and the numbered prompt pairs pleaseFind, whichOne and thisOne. Being
 * Serializable lets an instance be put into an Intent or Bundle whole, and every accessor reads or
 * writes its field directly, so an unset field stays null.
 */
package com.example.earlylanguage.entity;

import java.io.Serializable;

public class Features implements Serializable{
	
	private String itemId;
    private String itemIndex;
    private String itemName; 
    private String classId;
    private String className;
    /**
     * Each 1 and 2 variant is a separate field. Nothing here ties a pair together or requires both
     * to be set.
     */
    private String pleaseFind1;
    private String pleaseFind2;
    private String whichOne1;
    private String whichOne2;
    private String thisOne1;
    private String thisOne2;
    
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
	public String getThisOne1() {
		return thisOne1;
	}
	public void setThisOne1(String thisOne1) {
		this.thisOne1 = thisOne1;
	}
	public String getThisOne2() {
		return thisOne2;
	}
	public void setThisOne2(String thisOne2) {
		this.thisOne2 = thisOne2;
	}
	public String getPleaseFind1() {
		return pleaseFind1;
	}
	public void setPleaseFind1(String pleaseFind1) {
		this.pleaseFind1 = pleaseFind1;
	}
	public String getPleaseFind2() {
		return pleaseFind2;
	}
	public void setPleaseFind2(String pleaseFind2) {
		this.pleaseFind2 = pleaseFind2;
	}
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
	public String getClassId() {
		return classId;
	}
	public void setClassId(String classId) {
		this.classId = classId;
	}
    
}
