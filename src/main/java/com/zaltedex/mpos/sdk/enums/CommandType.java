/*
 * The codes run from 1001 to 1026 in declaration order, one per constant, so no two types share a
 * code. This enum defines no lookup from a code back to its type.
 */
package com.zaltedex.mpos.sdk.enums;

/**
 * Device command types; the code is the Message.what of a command's result.
 */
public enum CommandType {
	OPEN_DEVICE(1001),
	SWITCH_WORK_MODE(1002),
	QUERY_DEVICE_INFO(1003),
	GET_IC_SCRIPT(1004),
	SAVE_FILE(1005),
	READ_FILE(1006),
	UPGRADE_FIRMWARE(1007),
	CHECK_ROOM_UPGRADE(1008),
	CANCEL_OPERATE(1009),
	SWIP_CARD(1010),
	VALIDATE_MAC(1011),
	CALC_MAC(1012),
	CLEAR_KEYS(1013),
	DISPLAY(1014),
	PRINT(1015),
	PRINT_CUSTOM(1016),
	PLAIN_SWIPING(1017),
	GET_ELECSIGN(1018),
	GET_ELECSIGN_ID_LIST(1019),
	DEL_ELECSIGN(1020),
	GET_RANDOM_KEY(1021),
	DOWNLOAD_KEY(1022),
	EXCHANGE_DATA(1023),
	PROC_IC_ONLINE_RESULT(1024),
	ENCRYPT_DATA(1025),
	CLOSE_LINK(1026);

	/**
	 * Set only by the constructor, so each constant keeps the code it was declared with.
	 */
	private int code;

	private CommandType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
