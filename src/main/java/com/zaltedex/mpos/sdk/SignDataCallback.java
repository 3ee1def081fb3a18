/*
 * Callback that writes the first result value, a byte array, into the owner's signData; an empty
 * result leaves the field as the caller set it.
 */
package com.zaltedex.mpos.sdk;

import com.zaltedex.mpos.sdk.device.command.CommandCallback;

final class SignDataCallback implements CommandCallback {
  final UploadSignatureManager owner;

  SignDataCallback(UploadSignatureManager manager) {
    owner = manager;
  }

  @Override
  public final void onResult(Object... objectArray) {
    if (objectArray.length > 0) {
      owner.signData = ((byte[]) objectArray[0]);
    }
  }
}
