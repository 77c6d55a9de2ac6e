/*
 * Holds one assessment result text and the path of its recording, as two String properties with
 * plain accessors that default to null.
 */
package com.example.earlylanguage.entity;

public class CommitResult {
	private String assessResult;

	private String recordFilePath;

	/**
	 * @return 录音文件的地址
	 */
	public String getRecordFilePath() {
		return recordFilePath;
	}

	public void setRecordFilePath(String recordFilePath) {
		this.recordFilePath = recordFilePath;
	}

	/**
	 * @return 测评结果
	 */
	public String getAssessResult() {
		return assessResult;
	}

	public void setAssessResult(String assessResult) {
		this.assessResult = assessResult;
	}

}
