/*
 * Plain Serializable holder of ten string fields with getter and setter pairs. The setters store
 * values as given, with no checks, so null and empty strings pass through unchanged.
 */
package com.jalnerix.saleapp.ocr;

import java.io.Serializable;

public class OCRDriverLicenseBean implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable for as long as the field set
	 * stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Field names start with capitals, and each setter assigns its argument directly to the
	 * matching field.
	 */
	private String Name;
	private String Sex;
	private String Nation;
	private String Birt;
	private String Addr;
	private String Num;
	private String DrivingType;
	private String ValidPeriod;
	private String Issue;
	private String RegisterDate;
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getSex() {
		return Sex;
	}
	public void setSex(String sex) {
		Sex = sex;
	}
	public String getNation() {
		return Nation;
	}
	public void setNation(String nation) {
		Nation = nation;
	}
	public String getBirt() {
		return Birt;
	}
	public void setBirt(String birt) {
		Birt = birt;
	}
	public String getAddr() {
		return Addr;
	}
	public void setAddr(String addr) {
		Addr = addr;
	}
	public String getNum() {
		return Num;
	}
	public void setNum(String num) {
		Num = num;
	}
	public String getDrivingType() {
		return DrivingType;
	}
	public void setDrivingType(String drivingType) {
		DrivingType = drivingType;
	}
	public String getValidPeriod() {
		return ValidPeriod;
	}
	public void setValidPeriod(String validPeriod) {
		ValidPeriod = validPeriod;
	}
	public String getIssue() {
		return Issue;
	}
	public void setIssue(String issue) {
		Issue = issue;
	}
	public String getRegisterDate() {
		return RegisterDate;
	}
	public void setRegisterDate(String registerDate) {
		RegisterDate = registerDate;
	}
	
	
}
