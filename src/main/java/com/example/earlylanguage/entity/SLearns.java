package com.example.earlylanguage.entity;

/**
 * 句子学习中的一个项目
 */
public class SLearns {

	private String type;
	private String project;
	private String workTime;
	private String accury;
	/**
	 * 以“-”分隔的项目id
	 */
	private String content;
	private StudyWord studyWord;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getProject() {
		return project;
	}
	public void setProject(String project) {
		this.project = project;
	}
	public String getWorkTime() {
		return workTime;
	}
	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}
	public String getAccury() {
		return accury;
	}
	public void setAccury(String accury) {
		this.accury = accury;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public StudyWord getStudyWord() {
		return studyWord;
	}
	public void setStudyWord(StudyWord studyWord) {
		this.studyWord = studyWord;
	}

}
