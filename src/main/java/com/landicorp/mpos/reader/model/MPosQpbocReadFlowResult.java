/*
 * Holds one qPBOC offline flow record. The raw record bytes in flowData sit beside the date, time,
 * currency code, PAN, amount, expiry, PAN sequence number and user data kept as separate fields.
 */
package com.landicorp.mpos.reader.model;

/**
 * One qPBOC offline flow record as read from the reader.
 */
public class MPosQpbocReadFlowResult {
	/**
	 * Every field is public with a setter that only stores its value. A field no setter has
	 * touched stays null.
	 */
	public byte[] flowData;
	public String postDate;
	public String postTime;
	public String moneyCode;
	public String pan;
	public String amount;
	public String cardExpireDate;
	public String panSerial;
	public byte[] userData;

	public void setFlowData(byte[] flowData) {
		this.flowData = flowData;
	}

	public void setPostDate(String postDate) {
		this.postDate = postDate;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public void setMoneyCode(String moneyCode) {
		this.moneyCode = moneyCode;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCardExpireDate(String cardExpireDate) {
		this.cardExpireDate = cardExpireDate;
	}

	public void setPanSerial(String panSerial) {
		this.panSerial = panSerial;
	}

	public void setUserData(byte[] userData) {
		this.userData = userData;
	}
}
