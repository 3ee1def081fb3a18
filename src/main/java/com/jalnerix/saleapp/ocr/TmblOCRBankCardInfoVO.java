/*
 * Serializable value object extending VOBase that holds a bank card record as strings with getters
 * and setters. The setters for id, registno, num, bankName, cardType and cardName trim their
 * argument and keep null as null; the others store the value unchanged.
 */
package com.jalnerix.saleapp.ocr;

import java.io.Serializable;

public class TmblOCRBankCardInfoVO extends VOBase implements Serializable {

	/**
	 * Fixed at 1L; Java serialization rejects stored objects whose serialVersionUID differs from
	 * the class, so changing it stops earlier serialized instances from being read.
	 */
	private static final long serialVersionUID = 1L;

	public String getAccountType() {
		return accountType;
	}

	public String getBankName() {
		return bankName;
	}

	public String getCardName() {
		return cardName;
	}

	public String getCardType() {
		return cardType;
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

	public String getNum() {
		return num;
	}

	public String getRegistno() {
		return registno;
	}

	private String id;

	private String registno;

	public String getUrl() {
		return url;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public void setBankName(String bankName) {
		// Trimming keeps surrounding whitespace out of the stored value, e.g. " ABC " becomes
		// "ABC".
		this.bankName = bankName == null ? null : bankName.trim();
	}

	public void setCardName(String cardName) {
		this.cardName = cardName == null ? null : cardName.trim();
	}

	public void setCardType(String cardType) {
		this.cardType = cardType == null ? null : cardType.trim();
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
	 * The image string is stored without trimming, unlike the text fields.
	 */
	public void setImagebyte(String imagebyte) {
		this.imagebyte = imagebyte;
	}

	public void setNum(String num) {
		this.num = num == null ? null : num.trim();
	}

	public void setRegistno(String registno) {
		this.registno = registno == null ? null : registno.trim();
	}

	public void setUrl(String url) {
		this.url = url;
	}

	private String num;

	private String bankName;

	private String cardType;

	private String accountType;

	private String cardName;

	private String imagebyte;

	private String imageName;

	/**
	 * Both coordinates start as empty strings, so their getters return "" rather than null until
	 * set; a setter passed null stores null.
	 */
	private String imageLongitude = "";

	private String imageLatitude = "";

	private String url;
}
