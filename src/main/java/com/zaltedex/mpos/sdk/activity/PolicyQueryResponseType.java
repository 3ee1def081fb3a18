/*
 * Gson type token whose getType() yields PolicyQueryResponse as a parse target.
 */
package com.zaltedex.mpos.sdk.activity;

import com.google.gson.reflect.TypeToken;
import com.zaltedex.mpos.sdk.dadi.PolicyQueryResponse;

final class PolicyQueryResponseType extends TypeToken<PolicyQueryResponse> {
	PolicyQueryResponseType(ConfirmOrderActivity activity) {
	}
}
