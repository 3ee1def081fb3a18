package com.zaltedex.mpos.sdk.enums;

import com.zaltedex.mpos.sdk.posp.enums.TransCode;

/**
 * Transaction types of the SDK and their POSP transaction type codes.
 */
public enum TransactionType {
	SALE(1, TransCode.CONSUME),
	VOIDSALE(2, TransCode.CONSUME_CANCEL),
	REFUND(3, TransCode.REFUND),
	UNKNOWN(-1, null);

	private int code;
	private TransCode transCode;

	private TransactionType(int code, TransCode transCode) {
		this.code = code;
		this.transCode = transCode;
	}

	public int getCode() {
		return code;
	}

	public static TransactionType find(int code) {
		for (TransactionType t : TransactionType.values()) {
			if (t.getCode() == code)
				return t;
		}
		return TransactionType.UNKNOWN;
	}

	/**
	 * The POSP transaction type code ("22" sale, "23" void, "25" refund); "" for an unknown type.
	 */
	public static String getPospTransTypeCode(int code) {
		TransCode tc = find(code).transCode;
		return tc == null ? "" : tc.getTransType();
	}
}
