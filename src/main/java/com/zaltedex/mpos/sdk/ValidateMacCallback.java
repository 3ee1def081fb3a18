/*
 * Callback that sets the owner's macValidated flag when the device's first result value is the
 * string YES; any other reply leaves it unchanged.
 */
package com.zaltedex.mpos.sdk;

import com.zaltedex.mpos.sdk.device.command.CommandCallback;

final class ValidateMacCallback implements CommandCallback {
  final UploadSignatureManager owner;

  ValidateMacCallback(UploadSignatureManager manager) {
    owner = manager;
  }

  @Override
  public final void onResult(Object... objectArray) {
    if ((objectArray.length > 0) &&
        ("YES".equals((String) objectArray[0]))) {
      owner.macValidated = true;
    }
  }
}
