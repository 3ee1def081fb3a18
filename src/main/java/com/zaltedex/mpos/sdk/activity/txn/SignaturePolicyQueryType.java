/*
 * Gson type token whose subclassing keeps PolicyQueryResponse as the generic type returned by
 * getType, so Gson can deserialize into that class.
 */
package com.zaltedex.mpos.sdk.activity.txn;

import com.google.gson.reflect.TypeToken;
import com.zaltedex.mpos.sdk.dadi.PolicyQueryResponse;

// 方案查询
final class SignaturePolicyQueryType extends TypeToken<PolicyQueryResponse> {

	final SignatureActivity activity;

	SignaturePolicyQueryType(SignatureActivity activity) {
		this.activity = activity;
	}
}
