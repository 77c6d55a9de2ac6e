/*
 * Holds a recording path and its assessment result as two String properties.
 */
package com.example.earlylanguage.entity;

public class PAResult {
	private String recordFilePath;
	private String assessResult;
	public String getRecordFilePath() {
		return recordFilePath;
	}
	public void setRecordFilePath(String recordFilePath) {
		this.recordFilePath = recordFilePath;
	}
	public String getAssessResult() {
		return assessResult;
	}
	public void setAssessResult(String assessResult) {
		this.assessResult = assessResult;
	}
	
	/**
	 * Inserts both values unquoted into a JSON-shaped string: path a.wav with result ok gives
	 * {"RecordFilePath": a.wav,"AssessResult": ok}, and a null field prints as null.
	 */
	@Override
	public String toString() {
		return "{\"RecordFilePath\": "+recordFilePath+",\"AssessResult\": "+assessResult+"}";
	}
}
