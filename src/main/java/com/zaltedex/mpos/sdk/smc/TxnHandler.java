package com.zaltedex.mpos.sdk.smc;

import com.zaltedex.mpos.sdk.posp.PospResponse;
import com.zaltedex.mpos.sdk.posp.Request;
import com.zaltedex.mpos.sdk.posp.enums.TxnBizCode;

/**
 * 一个抽象的交易发起、响应模板类。
 * <p>
 * 针对某一消息码，须对此类进行继承，对onResponse()等方法进行重写。
 */
public abstract class TxnHandler {

	/**
	 * 将要发送交易请求前调用。
	 * @param request 交易请求
	 */
	public void onRequest(Request request) {
	}

	/**
	 * 收到后台响应后，交易处理成功时调用。
	 * @param resp 交易响应
	 */
	public abstract void onResponse(PospResponse resp);

	/**
	 * 收到后台响应后，交易处理失败时调用。
	 * @param resp 交易响应
	 * @param business 消息码
	 */
	public abstract void onResponseCode(PospResponse resp,
	TxnBizCode business);

	/**
	 * 交易处理失败时调用。
	 *
	 * @param business 消息码
	 */

	public void onBizCode(TxnBizCode business) {
	}
}
