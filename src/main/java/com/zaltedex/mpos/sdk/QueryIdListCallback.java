/*
 * Callback that stores the first result value, an ID list, in slot 0 of the caller's array so the
 * caller can read it after execute; an empty result leaves the slot unchanged.
 */
package com.zaltedex.mpos.sdk;

import com.zaltedex.mpos.sdk.device.command.CommandCallback;

import java.util.ArrayList;

final class QueryIdListCallback implements CommandCallback {
  final ArrayList[] lists;
  final UploadSignatureManager owner;

  QueryIdListCallback(UploadSignatureManager manager, ArrayList[] idLists) {
    owner = manager;
    lists = idLists;
  }

  @Override
  public final void onResult(Object... objectArray) {
    if (objectArray.length > 0) {
      lists[0] = ((ArrayList) objectArray[0]);
    }
  }
}
