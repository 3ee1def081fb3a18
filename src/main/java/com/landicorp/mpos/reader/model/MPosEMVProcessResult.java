/*
 * Collects what the EMV process step reports: how the cardholder is to be verified, and the card's
 * track 2, holder name, expiry, PAN and PAN sequence number. Each field has one setter that only
 * stores the value.
 */
package com.landicorp.mpos.reader.model;

/**
 * Card data and cardholder verification method from the EMV process step.
 */
public class MPosEMVProcessResult {
	public enum CardHolderAuthentication {
		WITHOUT_ONLINE_PIN, ONLINE_PIN_AUTH, OFFLINE_PIN_AUTH, CREDENTIAL_AUTH, IC_FALL_BACK
	}

	/**
	 * Stays null until set. The fields are public, so a direct write and the setter have the same
	 * effect.
	 */
	public CardHolderAuthentication authentication;
	public String track2;
	public String cardHolderName;
	public String expireData;
	public String panSerial;
	public String pan;

	public void setAuthentication(CardHolderAuthentication authentication) {
		this.authentication = authentication;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	public void setExpireData(String expireData) {
		this.expireData = expireData;
	}

	public void setPanSerial(String panSerial) {
		this.panSerial = panSerial;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}
}
