/*
 * Holds one row of the question table: DBManager.saveQuestion reads these three fields into a new
 * row, and findQuestionInfor fills a new instance from each row, newest first.
 */
package com.taldatec.sdk.db;

/**
 * 提交过的客服问题（数据库question表的一行）
 */
public class QuestionInfor {

	/**
	 * 问题标题
	 */
	private String questionNameString;
	/**
	 * 问题内容
	 */
	private String questionContent;
	/**
	 * 提交时间（PublicToolUtil.getNowTime()）
	 */
	private String questionLoginTime;

	public String getQuestionNameString() {
		return questionNameString;
	}

	public void setQuestionNameString(String questionNameString) {
		this.questionNameString = questionNameString;
	}

	public String getQuestionContent() {
		return questionContent;
	}

	public void setQuestionContent(String questionContent) {
		this.questionContent = questionContent;
	}

	/**
	 * Also the sort key in findQuestionInfor, compared as text.
	 */
	public String getQuestionLoginTime() {
		return questionLoginTime;
	}

	public void setQuestionLoginTime(String questionLoginTime) {
		this.questionLoginTime = questionLoginTime;
	}
}
