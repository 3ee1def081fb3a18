/*
 * Copies the device's reply to the IC online-result command into one-element arrays owned by the
 * caller, so the caller can read the outcome once the command returns.
 */
package com.zaltedex.mpos.sdk.processor.sub;

import com.zaltedex.mpos.sdk.device.command.CommandCallback;

final class IcOnlineResultCallback implements CommandCallback
{
  final PpsTradeProcessor processor;
  final boolean[] success;
  final byte[][] cardData;
  
  IcOnlineResultCallback(PpsTradeProcessor processor, boolean[] success, byte[][] cardData)
  {
    this.processor = processor;
    this.success = success;
    this.cardData = cardData;
  }
  
  @Override
  public final void onResult(Object... results){
    // With fewer than two values, both arrays keep the caller's defaults.
    if (results.length < 2)
    {
      return;
    }
    // The reply counts as success only when its first value prints as "0"; the second value is
    // cast to a byte array.
    success[0] = (results[0].toString().equals("0"));
    cardData[0] = ((byte[])results[1]);
  }
}
