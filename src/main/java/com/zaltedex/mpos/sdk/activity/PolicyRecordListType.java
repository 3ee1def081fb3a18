/*
 * Gson type token that keeps the generic ArrayList<TransRecord> type, which loadData passes to the
 * request.
 */
package com.zaltedex.mpos.sdk.activity;

import com.google.gson.reflect.TypeToken;
import com.zaltedex.mpos.sdk.modle.dadi.TransRecord;

import java.util.ArrayList;

final class PolicyRecordListType extends TypeToken<ArrayList<TransRecord>> {
	PolicyRecordListType(QueryRecordActivity activity) {
	}
}
