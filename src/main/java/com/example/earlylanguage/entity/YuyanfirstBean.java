/*
 * Holds the settings for starting basic language training: target accuracy, phrase type, training
 * level, and suggested training and learning time limits. Phrase type and level are ints that read
 * 0 until set, while the accuracy and both time limits are Strings that read null. The accessors
 * store and return values without conversion.
 */
package com.example.earlylanguage.entity;

/**
 * 语言基本训练首发的类型
 */
public class YuyanfirstBean {

	/**
	 * 目标正确率
	 */
	private String TargetAccuracy;

	/**
	 * 短语类型
	 */
	private int PhraseType;

	/**
	 * 训练等级
	 */
	private int TrainingLevel;

	/**
	 * 建议训练时间
	 */
	private String TrainingTimeLimit;

	/**
	 * 建议学习时间
	 */
	private String LearningTimeLimit;

	public int getPhraseType() {
		return PhraseType;
	}

	public void setPhraseType(int PhraseType) {
		this.PhraseType = PhraseType;
	}

	public String getTargetAccuracy() {
		return TargetAccuracy;
	}

	public void setTargetAccuracy(String targetAccuracy) {
		TargetAccuracy = targetAccuracy;
	}

	public int getTrainingLevel() {
		return TrainingLevel;
	}

	public void setTrainingLevel(int trainingLevel) {
		TrainingLevel = trainingLevel;
	}

	public String getTrainingTimeLimit() {
		return TrainingTimeLimit;
	}

	public void setTrainingTimeLimit(String trainingTimeLimit) {
		TrainingTimeLimit = trainingTimeLimit;
	}

	public String getLearningTimeLimit() {
		return LearningTimeLimit;
	}

	public void setLearningTimeLimit(String learningTimeLimit) {
		LearningTimeLimit = learningTimeLimit;
	}

}
