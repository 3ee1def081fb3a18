/*
 * Captures the SecretKeyPackage type through TypeToken subclassing, so DownloadSecretKeyTask can
 * pass it to the request for parsing the reply.
 */
package com.zaltedex.mpos.sdk.device;

import com.google.gson.reflect.TypeToken;
import com.zaltedex.mpos.sdk.modle.SecretKeyPackage;

final class SecretKeyPackageType  extends TypeToken<SecretKeyPackage> {
    final SecretKeyIssuedManage manager;
    SecretKeyPackageType(SecretKeyIssuedManage keyIssuedManage){
        super();
        manager = keyIssuedManage;
    }
}
