// Part of the stand-in for the card reader device (these machines have none): a payment card that
// a caller (e.g. a test) hands to the simulated reader, by swiping, inserting or tapping it.
package com.landicorp.robert.comm.sim;

import com.landicorp.robert.comm.util.StringUtil;

import java.security.SecureRandom;

public final class SimulatedCard {

	public enum Kind {
		/** Magnetic stripe only. */
		MAGSTRIPE,
		/** Contact chip card, which also has a stripe (service code 2xx). */
		IC,
		/** Contactless chip card (qPBOC), with an offline spending limit. */
		CONTACTLESS,
		/** Mifare Classic memory card: 64 blocks of 16 bytes, key A of each sector FFFFFFFFFFFF. */
		M1
	}

	public final Kind kind;
	public final String pan;
	/** YYMM */
	public final String expiry;
	public final String panSequence;
	public final String holderName;
	/** What the cardholder types on the reader's keypad when asked for the PIN. */
	public final String pin;
	/** The card's application (EMV AID). */
	public final byte[] aid;
	/** Offline amount the contactless card still allows, in cents. */
	long offlineBalance;
	/** The card's own application key (for its cryptograms) and transaction counter. */
	final byte[] cardKey = new byte[16];
	int atc;
	final byte[][] blocks;

	private SimulatedCard(Kind kind, String pan, String expiry, String panSequence, String pin, long offlineBalance) {
		this.kind = kind;
		this.pan = pan;
		this.expiry = expiry;
		this.panSequence = panSequence;
		this.holderName = "CARDHOLDER/TEST";
		this.pin = pin;
		this.aid = new byte[] { (byte) 0xA0, 0x00, 0x00, 0x03, 0x33, 0x01, 0x01, 0x01 };
		this.offlineBalance = offlineBalance;
		new SecureRandom().nextBytes(cardKey);
		blocks = kind == Kind.M1 ? new byte[64][16] : null;
		if (blocks != null) {
			System.arraycopy(StringUtil.hexStr2Bytes(pan), 0, blocks[0], 0, 4);
			for (int s = 0; s < 16; s++) {
				byte[] trailer = blocks[s * 4 + 3];
				for (int i = 0; i < 6; i++) {
					trailer[i] = (byte) 0xFF;
					trailer[10 + i] = (byte) 0xFF;
				}
				trailer[6] = (byte) 0xFF;
				trailer[7] = 0x07;
				trailer[8] = (byte) 0x80;
				trailer[9] = 0x69;
			}
		}
	}

	public static SimulatedCard magstripe(String pan, String expiry, String pin) {
		return new SimulatedCard(Kind.MAGSTRIPE, pan, expiry, null, pin, 0);
	}

	public static SimulatedCard ic(String pan, String expiry, String panSequence, String pin) {
		return new SimulatedCard(Kind.IC, pan, expiry, panSequence, pin, 0);
	}

	public static SimulatedCard contactless(String pan, String expiry, String panSequence, long offlineBalanceCents) {
		return new SimulatedCard(Kind.CONTACTLESS, pan, expiry, panSequence, null, offlineBalanceCents);
	}

	/** @param uidHex the 4-byte card serial number, as 8 hex digits */
	public static SimulatedCard m1(String uidHex) {
		return new SimulatedCard(Kind.M1, uidHex, null, null, null, 0);
	}

	boolean hasChip() {
		return kind == Kind.IC || kind == Kind.CONTACTLESS;
	}

	String serviceCode() {
		return hasChip() ? "220" : "101";
	}

	String track1() {
		return "B" + pan + "^" + holderName + "^" + expiry + serviceCode() + "0000000000";
	}

	String track2() {
		return pan + "=" + expiry + serviceCode() + "0000000000";
	}

	/** Only the stripe-only card carries a track 3. */
	String track3() {
		return kind == Kind.MAGSTRIPE ? "99" + pan + "=000000000000000000000000" + expiry : "";
	}

	byte[] uid() {
		return StringUtil.hexStr2Bytes(pan);
	}
}
