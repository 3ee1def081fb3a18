package com.zaltedex.mpos.sdk.enums;

/**
 * 订单交易状态. The code is 10 for respCode "00" plus 1 for a confirmed transaction: 11 is paid and
 * confirmed, 10 is paid but still waits for the signature.
 */
public enum TradeStatusEnum {
	ERROR(-1, "交易异常"),
	SUCCESS(11, "交易成功"),
	SIGN(10, "待签名");

	private int code;
	private String desc;

	private TradeStatusEnum(int code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * Returns null for a code with no entry.
	 */
	public static TradeStatusEnum getEnumTypeByCode(int code) {
		for (TradeStatusEnum status : TradeStatusEnum.values()) {
			if (status.getCode() == code)
				return status;
		}
		return null;
	}
}
