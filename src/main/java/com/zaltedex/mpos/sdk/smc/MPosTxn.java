/*
 * Serializable transaction holder carrying a backend PospResponse, set and read back.
 */
package com.zaltedex.mpos.sdk.smc;

import com.zaltedex.mpos.sdk.posp.PospResponse;

import java.io.Serializable;

public interface MPosTxn extends Serializable {

	PospResponse getResponse();

	void setResponse(PospResponse resp);
}
