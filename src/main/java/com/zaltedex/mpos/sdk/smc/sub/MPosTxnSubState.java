/*
 * Lists the transaction steps, each with a numeric code, a name and a description. MPosSubState
 * takes its State name and id from these, and the processor is selected from the constant.
 */
package com.zaltedex.mpos.sdk.smc.sub;

public enum MPosTxnSubState {

	PACKAGING(0, "PACKAGING", "打包报文"),

	MAC_CALCING(1, "MAC_CALCING", "计算MAC"),

	TXN_FILE_SAVING(2, "TXN_FILE_SAVING", "保存交易记录"),

	TRADING(3, "TRADING", "交易中"),

	MAC_CHECKING(4, "MAC_CHECKING", "校验MAC"),

	RESP_CHECKING(5, "RESP_CHECKING", "响应处理中"),

	TXN_FILE_REMOVING(6, "TXN_FILE_REMOVING", "删除交易记录"),

	UNKNOWN(97, "UNKNOWN", "异常"),

	SUCCESS(98, "SUCCESS", "成功"),

	FAILED(99, "FAILED", "失败");

	public static MPosTxnSubState fromCode(int code) {
		MPosTxnSubState[] values = values();
		// Linear scan that returns null for a code with no constant, for example 7.
		for (MPosTxnSubState status : values) {
			if (status.getCode() == code) {
				return status;
			}
		}
		return null;
	}

	private int code;

	private String desc;

	private String name;

	private MPosTxnSubState(int code, String name, String desc) {
		this.code = code;
		this.name = name;
		this.desc = desc;
	}

	public final int getCode() {
		return code;
	}

	public final String getDesc() {
		return desc;
	}

	public final String getName() {
		return name;
	}
}
