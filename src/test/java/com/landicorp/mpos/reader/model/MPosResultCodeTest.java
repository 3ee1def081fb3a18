package com.landicorp.mpos.reader.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MPosResultCodeTest {

	@Test
	public void describesDriverCodesDeviceStatusesAndUnknownCodes() {
		assertEquals("tlv解析错误", MPosResultCode.getDescription(19));
		assertEquals("通讯超时", MPosResultCode.getDescription(3));
		assertEquals("请插入IC卡", MPosResultCode.getDescription(0xCE12));
		assertEquals("交易已取消", MPosResultCode.getDescription(36369));
		assertEquals("未知错误(0x6A80)", MPosResultCode.getDescription(0x6A80));
	}
}
