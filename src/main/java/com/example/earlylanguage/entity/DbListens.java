package com.example.earlylanguage.entity;

/**
 * 音位对比每组词的结果
 */
public class DbListens {

	private String accountId;
	/**
	 * 词组，如 “包/抛”
	 */
	private String hanzi;
	private String pinyin;
	private String path;
	private String result;
	/**
	 * 0 未答，1 已答
	 */
	private int resultsType;

	public String getAccountId() {
		return accountId;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	public String getHanzi() {
		return hanzi;
	}
	public void setHanzi(String hanzi) {
		this.hanzi = hanzi;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public int getResultsType() {
		return resultsType;
	}
	public void setResultsType(int resultsType) {
		this.resultsType = resultsType;
	}

}
