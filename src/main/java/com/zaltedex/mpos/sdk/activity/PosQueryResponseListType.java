/*
 * Gson type token that keeps the generic List<PosQueryResponse> type for parsing a response list.
 */
package com.zaltedex.mpos.sdk.activity;

import com.google.gson.reflect.TypeToken;
import com.zaltedex.mpos.sdk.dadi.PosQueryResponse;

import java.util.List;

final class PosQueryResponseListType extends TypeToken<List<PosQueryResponse>> {
	PosQueryResponseListType(ConfirmOrderActivity activity) {
	}
}
