/*
 * Serializable value object extending VOBase that holds a card record as strings plus one Boolean
 * flag, with getters, setters and a toString. Setters for id, registno, cardNo and every
 * ym-prefixed field trim their argument and keep null as null. The image fields, url, coordinates
 * and the flag are stored unchanged.
 */
package com.jalnerix.saleapp.ocr;

import java.io.Serializable;

public class TmblOCRJiazinfoVO extends VOBase implements Serializable {

	/**
	 * Fixed at 1L; a different serialVersionUID makes Java serialization reject objects stored
	 * under this one.
	 */
	private static final long serialVersionUID = 1L;

	public String getCardNo() {
		return cardNo;
	}

	public String getId() {
		return id;
	}

	public String getImageLatitude() {
		return imageLatitude;
	}

	public String getImageLongitude() {
		return imageLongitude;
	}

	public String getImageName() {
		return imageName;
	}

	public String getImagebyte() {
		return imagebyte;
	}

	public String getRegistno() {
		return registno;
	}

	public String getUrl() {
		return url;
	}

	public String getYmaddress() {
		return ymaddress;
	}

	public String getYmbirthday() {
		return ymbirthday;
	}

	public String getYmcardNo() {
		return ymcardNo;
	}

	public String getYmdrivingType() {
		return ymdrivingType;
	}

	public String getYmissuaedate() {
		return ymissuaedate;
	}

	public String getYmname() {
		return ymname;
	}

	public String getYmnation() {
		return ymnation;
	}

	public String getYmregisterDate() {
		return ymregisterDate;
	}

	public String getYmsex() {
		return ymsex;
	}

	public String getYmvalidperiod() {
		return ymvalidperiod;
	}

	/**
	 * Returns the boxed Boolean, false by default; after setFlagBiaoDi(null) it returns null, and
	 * a caller unboxing it in a condition gets NullPointerException.
	 */
	public Boolean isFlagBiaoDi() {
		return flagBiaoDi;
	}

	public void setCardNo(String cardNo) {
		// Trimming keeps surrounding whitespace out of the stored number, e.g. " 123 " becomes
		// "123".
		this.cardNo = cardNo == null ? null : cardNo.trim();
	}

	public void setFlagBiaoDi(Boolean flagBiaoDi) {
		this.flagBiaoDi = flagBiaoDi;
	}

	public void setId(String id) {
		this.id = id == null ? null : id.trim();
	}

	public void setImageLatitude(String imageLatitude) {
		this.imageLatitude = imageLatitude;
	}

	public void setImageLongitude(String imageLongitude) {
		this.imageLongitude = imageLongitude;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	/**
	 * Stored as given, unlike the trimmed text fields, so any whitespace in the image string is
	 * kept.
	 */
	public void setImagebyte(String imagebyte) {
		this.imagebyte = imagebyte;
	}

	public void setRegistno(String registno) {
		this.registno = registno == null ? null : registno.trim();
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setYmaddress(String ymaddress) {
		this.ymaddress = ymaddress == null ? null : ymaddress.trim();
	}

	public void setYmbirthday(String ymbirthday) {
		this.ymbirthday = ymbirthday == null ? null : ymbirthday.trim();
	}

	public void setYmcardNo(String ymcardNo) {
		this.ymcardNo = ymcardNo == null ? null : ymcardNo.trim();
	}

	public void setYmdrivingType(String ymdrivingType) {
		this.ymdrivingType = ymdrivingType == null ? null : ymdrivingType
				.trim();
	}

	public void setYmissuaedate(String ymissuaedate) {
		this.ymissuaedate = ymissuaedate == null ? null : ymissuaedate.trim();
	}

	public void setYmname(String ymname) {
		this.ymname = ymname == null ? null : ymname.trim();
	}

	public void setYmnation(String ymnation) {
		this.ymnation = ymnation == null ? null : ymnation.trim();
	}

	public void setYmregisterDate(String ymregisterDate) {
		this.ymregisterDate = ymregisterDate == null ? null : ymregisterDate
				.trim();
	}

	public void setYmsex(String ymsex) {
		this.ymsex = ymsex == null ? null : ymsex.trim();
	}

	public void setYmvalidperiod(String ymvalidperiod) {
		this.ymvalidperiod = ymvalidperiod == null ? null : ymvalidperiod
				.trim();
	}

	@Override
	public String toString() {
		// Concatenates every field including imagebyte, so the output grows with the stored image
		// string; null fields print as "null".
		return "TmblOCRJiazinfoVO [id=" + id + ", registno=" + registno
				+ ", ymcardNo=" + ymcardNo + ", ymname=" + ymname + ", ymsex="
				+ ymsex + ", ymnation=" + ymnation + ", ymaddress=" + ymaddress
				+ ", ymbirthday=" + ymbirthday + ", ymissuaedate="
				+ ymissuaedate + ", ymdrivingType=" + ymdrivingType
				+ ", ymregisterDate=" + ymregisterDate + ", ymvalidperiod="
				+ ymvalidperiod + ", cardNo=" + cardNo + ", imagebyte="
				+ imagebyte + ", imageName=" + imageName + ", url=" + url
				+ ", imageLongitude=" + imageLongitude + ", imageLatitude="
				+ imageLatitude + ", flagBiaoDi=" + flagBiaoDi + "]";
	}

	private String id;

	private String registno;

	private String ymcardNo;

	private String ymname;

	private String ymsex;

	private String ymnation;

	private String ymaddress;

	private String ymbirthday;

	private String ymissuaedate;

	private String ymdrivingType;

	private String ymregisterDate;

	private String ymvalidperiod;

	private String cardNo;

	private String imagebyte;

	private String imageName;

	private String url;

	/**
	 * Coordinates start as "" so their getters return an empty string, not null, until a setter
	 * stores another value, null included.
	 */
	private String imageLongitude = "";

	private String imageLatitude = "";

	/**
	 * Defaults to false, so a fresh object reports the flag as unset without any setter call.
	 */
	private Boolean flagBiaoDi = false;
}
