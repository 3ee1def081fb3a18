/*
 * Carries twenty String values, each with a getter and setter that store and return the value as
 * given, with no parsing or checks, so dates, weights and counts stay plain text. Extending VOBase
 * lets callers fill a field by name through set, which turns "XS_VIN" into a call to setXS_VIN.
 * VOBase.init resets every field declared here to null by calling each of these setters.
 */
package com.jalnerix.saleapp.ocr;

import java.io.Serializable;

/*
 * 车辆信息OCR识别结果VO对象
 */
public class TmblOCRVehicleinfoVO extends VOBase implements Serializable {

	/**
	 * Kept fixed so stored instances still deserialize after compatible edits; VOBase is not
	 * Serializable and declares no fields, so only the fields declared here are written.
	 */
	private static final long serialVersionUID = 1L;

	private String XS_ADDRESS;//住址
	private String XS_APPROVEDNO;//核定载人数
	private String XS_APPROVEDQUALITY;//核定载质量
	private String XS_CARDNO;//证件编号
	private String XS_CURBWEIGHT;//整备质量
	private String XS_ENGINEPN;//发动机号码
	private String XS_FILENO;//档案编号
	/**
	 * Holds the image as a String like every other field; nothing in this class decodes it or
	 * checks its format.
	 */
	private String XS_IDIMAGE;//证件图片
	private String XS_ISSUEDATE;//发证日期
	private String XS_MODEL;//型号
	private String XS_NAME;//所有人名称
	private String XS_NOTE;//备注
	private String XS_RECORD;//检验记录
	private String XS_REGISTERDATE;//登记日期
	private String XS_SIZE;//外形尺寸
	private String XS_TOTALQUALITY;//总质量
	private String XS_TRACTQUALITY;//准牵引总质量
	private String XS_USECHARACTE;//使用性质
	private String XS_VEHICLETYPE;//车辆类型
	private String XS_VIN;//车辆识别代码(VIN)
	
	/**
	 * Getters return null for any field never set, and again after init, since init passes null to
	 * each setter.
	 */
	public String getXS_ADDRESS() {
		return XS_ADDRESS;
	}
	public String getXS_APPROVEDNO() {
		return XS_APPROVEDNO;
	}
	public String getXS_APPROVEDQUALITY() {
		return XS_APPROVEDQUALITY;
	}
	public String getXS_CARDNO() {
		return XS_CARDNO;
	}
	public String getXS_CURBWEIGHT() {
		return XS_CURBWEIGHT;
	}
	public String getXS_ENGINEPN() {
		return XS_ENGINEPN;
	}
	public String getXS_FILENO() {
		return XS_FILENO;
	}
	public String getXS_IDIMAGE() {
		return XS_IDIMAGE;
	}
	public String getXS_ISSUEDATE() {
		return XS_ISSUEDATE;
	}
	public String getXS_MODEL() {
		return XS_MODEL;
	}
	public String getXS_NAME() {
		return XS_NAME;
	}
	public String getXS_NOTE() {
		return XS_NOTE;
	}
	public String getXS_RECORD() {
		return XS_RECORD;
	}
	public String getXS_REGISTERDATE() {
		return XS_REGISTERDATE;
	}
	public String getXS_SIZE() {
		return XS_SIZE;
	}
	public String getXS_TOTALQUALITY() {
		return XS_TOTALQUALITY;
	}
	public String getXS_TRACTQUALITY() {
		return XS_TRACTQUALITY;
	}
	public String getXS_USECHARACTE() {
		return XS_USECHARACTE;
	}
	public String getXS_VEHICLETYPE() {
		return XS_VEHICLETYPE;
	}
	public String getXS_VIN() {
		return XS_VIN;
	}
	/**
	 * Name-based setting must keep the XS_ prefix exactly: set("xS_VIN", v) upper-cases the first
	 * letter and reaches setXS_VIN, but set("xs_vin", v) looks for setXs_vin, finds nothing and
	 * leaves the field unchanged without an error.
	 */
	public void setXS_ADDRESS(String xSADDRESS) {
		XS_ADDRESS = xSADDRESS;
	}
	public void setXS_APPROVEDNO(String xSAPPROVEDNO) {
		XS_APPROVEDNO = xSAPPROVEDNO;
	}
	public void setXS_APPROVEDQUALITY(String xSAPPROVEDQUALITY) {
		XS_APPROVEDQUALITY = xSAPPROVEDQUALITY;
	}
	public void setXS_CARDNO(String xSCARDNO) {
		XS_CARDNO = xSCARDNO;
	}
	public void setXS_CURBWEIGHT(String xSCURBWEIGHT) {
		XS_CURBWEIGHT = xSCURBWEIGHT;
	}
	public void setXS_ENGINEPN(String xSENGINEPN) {
		XS_ENGINEPN = xSENGINEPN;
	}
	public void setXS_FILENO(String xSFILENO) {
		XS_FILENO = xSFILENO;
	}
	public void setXS_IDIMAGE(String xSIDIMAGE) {
		XS_IDIMAGE = xSIDIMAGE;
	}
	public void setXS_ISSUEDATE(String xSISSUEDATE) {
		XS_ISSUEDATE = xSISSUEDATE;
	}
	public void setXS_MODEL(String xSMODEL) {
		XS_MODEL = xSMODEL;
	}
	public void setXS_NAME(String xSNAME) {
		XS_NAME = xSNAME;
	}
	public void setXS_NOTE(String xSNOTE) {
		XS_NOTE = xSNOTE;
	}
	public void setXS_RECORD(String xSRECORD) {
		XS_RECORD = xSRECORD;
	}
	public void setXS_REGISTERDATE(String xSREGISTERDATE) {
		XS_REGISTERDATE = xSREGISTERDATE;
	}
	public void setXS_SIZE(String xSSIZE) {
		XS_SIZE = xSSIZE;
	}
	public void setXS_TOTALQUALITY(String xSTOTALQUALITY) {
		XS_TOTALQUALITY = xSTOTALQUALITY;
	}
	public void setXS_TRACTQUALITY(String xSTRACTQUALITY) {
		XS_TRACTQUALITY = xSTRACTQUALITY;
	}
	public void setXS_USECHARACTE(String xSUSECHARACTE) {
		XS_USECHARACTE = xSUSECHARACTE;
	}
	public void setXS_VEHICLETYPE(String xSVEHICLETYPE) {
		XS_VEHICLETYPE = xSVEHICLETYPE;
	}
	public void setXS_VIN(String xSVIN) {
		XS_VIN = xSVIN;
	}
	
	
}
