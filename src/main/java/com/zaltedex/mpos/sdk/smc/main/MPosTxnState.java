/*
 * Lists the ten steps of the transaction state machine, each with a numeric code, a name used in
 * logs and a description.
 */
package com.zaltedex.mpos.sdk.smc.main;

/**
 * MPos交易状态，目前分为10个状态
 * 
 */
public enum MPosTxnState {
	/**
	 * 交易状态定义
	 */
	// 交易状态划分为4个大中状态，10个小状态
	// 初始化，
	// 刷卡过程，
	// 交易中，
	// 交易完成

	INIT(0, "INIT", "初始化"),
	// 检查外设
	DEVICE_CHECKING(1, "DEVICE_CHECKING", "检查外设"),
	// 检查冲正
	REVERSAL_CHECKING(2, "REVERSAL_CHECKING", "检查冲正"),
	// 交易前冲正
	PRE_REVERSALING(3, "REVERSALING", "交易前冲正中"),
	// 卡片刷卡状态
	SWIPING(4, "SWIPING", "刷卡中"),
	// 交易中
	TRADING(5, "TRADING", "交易中"),
	// 密码输入状态
	WAIT_PWD(6, "WAIT_PWD", "等待输入密码"),
	// 交易后冲正
	POST_REVERSALING(7, "REVERSALING", "交易后冲正中"),
	// 成功
	SUCCESS(8, "SUCCESS", "成功"),
	// 失败
	FAILED(9, "FAILED", "失败");

	private int code;
	/**
	 * PRE_REVERSALING and POST_REVERSALING share the name REVERSALING, so only the code tells them
	 * apart.
	 */
	private String name;
	private String desc;

	MPosTxnState(int code, String name, String desc) {
		this.code = code;
		this.name = name;
		this.desc = desc;
	}

	/**
	 * A linear scan over the values; it returns null for any code outside 0 to 9.
	 */
	public static MPosTxnState fromCode(int code) {
		for (MPosTxnState state : MPosTxnState.values()) {
			if (state.getCode() == code) {
				return state;
			}
		}

		return null;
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
