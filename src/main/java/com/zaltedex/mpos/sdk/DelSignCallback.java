/*
 * Callback that records a signature delete result: it sets slot 0 of the caller's boolean array to
 * true only when the first result value is integer 0.
 */
package com.zaltedex.mpos.sdk;

import com.zaltedex.mpos.sdk.device.command.CommandCallback;

final class DelSignCallback implements CommandCallback {
  final boolean[] resultFlag;
  final UploadSignatureManager owner;

  DelSignCallback(UploadSignatureManager manager, boolean[] flags) {
    owner = manager;
    resultFlag = flags;
  }

  @Override
  public final void onResult(Object... objectArray) {
    if ((objectArray.length > 0) && ((Integer) objectArray[0] == 0)) {
      resultFlag[0] = true;
    }
  }
}
