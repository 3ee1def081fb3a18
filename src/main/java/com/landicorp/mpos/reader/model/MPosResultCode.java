package com.landicorp.mpos.reader.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts of the result codes: the driver's own codes (below 0x1000) and the reader's status words
 * (SW1 * 256 + SW2).
 */
public class MPosResultCode {

	private static final Map<Integer, String> DESCRIPTIONS = new HashMap<Integer, String>();

	static {
		DESCRIPTIONS.put(0, "成功");
		DESCRIPTIONS.put(1, "参数错误");
		DESCRIPTIONS.put(2, "厂商代码错");
		DESCRIPTIONS.put(3, "通讯超时");
		DESCRIPTIONS.put(16, "通讯模块未初始化");
		DESCRIPTIONS.put(17, "打开设备失败");
		DESCRIPTIONS.put(18, "数据交换失败");
		DESCRIPTIONS.put(19, "tlv解析错误");
		DESCRIPTIONS.put(21, "交易处理失败");
		DESCRIPTIONS.put(22, "指令组包异常");
		DESCRIPTIONS.put(4095, "打印数据组包失败");
		DESCRIPTIONS.put(0x8E11, "交易已取消");
		DESCRIPTIONS.put(0x8E31, "打印失败");
		DESCRIPTIONS.put(0xCE01, "请刷卡");
		DESCRIPTIONS.put(0xCE02, "请确认卡号");
		DESCRIPTIONS.put(0xCE03, "请输入密码");
		DESCRIPTIONS.put(0xCE04, "不支持的指令");
		DESCRIPTIONS.put(0xCE05, "非法参数");
		DESCRIPTIONS.put(0xCE06, "Data域内容有误");
		DESCRIPTIONS.put(0xCE07, "Le不为0");
		DESCRIPTIONS.put(0xCE08, "用户操作超时");
		DESCRIPTIONS.put(0xCE09, "用户取消操作");
		DESCRIPTIONS.put(0xCE0A, "请重刷");
		DESCRIPTIONS.put(0xCE10, "请插卡");
		DESCRIPTIONS.put(0xCE11, "请刷卡或插入IC卡");
		DESCRIPTIONS.put(0xCE12, "请插入IC卡");
	}

	/**
	 * @return the text for the code; an unknown code gives "未知错误" with the code in hex
	 */
	public static String getDescription(int code) {
		String desc = DESCRIPTIONS.get(code);
		return desc != null ? desc : "未知错误(0x" + Integer.toHexString(code).toUpperCase() + ")";
	}
}
