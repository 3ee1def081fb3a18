/*
 * Gson TypeToken subclass giving Object as the response type TxnConfirmProcessor passes to
 * executeRequest.
 */
package com.zaltedex.mpos.sdk.service.processor;

import com.google.gson.reflect.TypeToken;

final class TxnConfirmResponseType extends TypeToken<Object> {
    final TxnConfirmProcessor processor;

    TxnConfirmResponseType(TxnConfirmProcessor processor) {
        super();
        this.processor = processor;
    }
}
