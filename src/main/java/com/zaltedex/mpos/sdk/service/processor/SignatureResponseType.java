/*
 * Gson TypeToken subclass whose getType() gives Object, the response type SignatureUploadProcessor
 * passes to uploadFile.
 */
package com.zaltedex.mpos.sdk.service.processor;

import com.google.gson.reflect.TypeToken;

final class SignatureResponseType extends TypeToken<Object> {
    final SignatureUploadProcessor processor;

    SignatureResponseType(SignatureUploadProcessor processor) {
        super();
        this.processor = processor;

    }
}
