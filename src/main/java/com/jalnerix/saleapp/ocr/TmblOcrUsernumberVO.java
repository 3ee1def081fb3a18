/*
 * Carries thirteen String values, each with a getter and setter that store and return the value
 * unchanged. Through VOBase, set("reportCode", v) reaches setReportCode, and init clears all
 * thirteen fields to null. No field is required or checked, so any of them may be null when read.
 */
package com.jalnerix.saleapp.ocr;

import java.io.Serializable;

public class TmblOcrUsernumberVO extends VOBase implements Serializable {
	/**
	 * Kept fixed so stored instances stay compatible across compatible edits; only the fields
	 * declared here are written, as VOBase is not Serializable.
	 */
	private static final long serialVersionUID = 1L;
	private String cardType; //身份证种类
	private String docBigSmallClass; //三级目录小类名称，用于区分影像类型
	/**
	 * Nothing here enforces uniqueness; two instances may carry the same value.
	 */
	private String id; //唯一值辨别信息
	private String nodeMark; //业务节点标识
	private String reportCode; //报告单编码
	private String scanningWay; //扫描方式
	/**
	 * Name-based lookup must use this exact spelling: set("surveYoruserCode", v) finds
	 * setSurveYoruserCode, while "surveyorUserCode" matches no setter and is silently ignored.
	 */
	private String surveYoruserCode; //调查人员编号
	private String surveySubmitTime; //提交调查时间
	private String taskType; //任务类型：传送影像类型
	private String theCity; //城市
	private String useTime; //使用时间
	private String zpicNumber; //客户身份证正面照片名称
	private String jPicNumber;

	public String getCardType() {
		return cardType;
	}
	public String getDocBigSmallClass() {
		return docBigSmallClass;
	}
	public String getId() {
		return id;
	}
	public String getNodeMark() {
		return nodeMark;
	}
	public String getReportCode() {
		return reportCode;
	}
	public String getScanningWay() {
		return scanningWay;
	}
	public String getSurveYoruserCode() {
		return surveYoruserCode;
	}
	public String getSurveySubmitTime() {
		return surveySubmitTime;
	}
	public String getTaskType() {
		return taskType;
	}
	public String getTheCity() {
		return theCity;
	}
	public String getUseTime() {
		return useTime;
	}
	public String getZpicNumber() {
		return zpicNumber;
	}
	public String getjPicNumber() {
		return jPicNumber;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	public void setDocBigSmallClass(String docBigSmallClass) {
		this.docBigSmallClass = docBigSmallClass;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setNodeMark(String nodeMark) {
		this.nodeMark = nodeMark;
	}
	public void setReportCode(String reportCode) {
		this.reportCode = reportCode;
	}
	public void setScanningWay(String scanningWay) {
		this.scanningWay = scanningWay;
	}
	public void setSurveYoruserCode(String surveYoruserCode) {
		this.surveYoruserCode = surveYoruserCode;
	}
	public void setSurveySubmitTime(String surveySubmitTime) {
		this.surveySubmitTime = surveySubmitTime;
	}
	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}
	public void setTheCity(String theCity) {
		this.theCity = theCity;
	}
	public void setUseTime(String useTime) {
		this.useTime = useTime;
	}
	public void setZpicNumber(String zpicNumber) {
		this.zpicNumber = zpicNumber;
	}
	public void setjPicNumber(String jPicNumber) {
		this.jPicNumber = jPicNumber;
	}

}
