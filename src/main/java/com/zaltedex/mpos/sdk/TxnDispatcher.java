/*
 * Starts a transaction by wrapping it and the configured state machine handler in a new context,
 * then entering the context's start state. The device command dispatcher and the primary and
 * backup POSP clients are static. The latest constructor call and setPospClients therefore set
 * them for every caller, including the signature upload code. setStateMachine should come before
 * startTxn, because the handler is captured when the context is built.
 */
package com.zaltedex.mpos.sdk;

import android.content.Context;

import com.zaltedex.mpos.sdk.device.command.CommandDispatcher;
import com.zaltedex.mpos.sdk.posp.b.PospClient;
import com.zaltedex.mpos.sdk.processor.main.MPosMainTxn;
import com.zaltedex.mpos.sdk.smc.MPosTxn;
import com.zaltedex.mpos.sdk.smc.TxnHandler;
import com.zaltedex.mpos.sdk.smc.main.MPosTxnContext;

public final class TxnDispatcher {
  protected static TxnDispatcher instance;

  protected Context context;
  protected TxnHandler stateMachine;
  protected MPosTxnContext txnContext;

  private static PospClient primaryPosp;
  private static PospClient backupPosp;
  private static CommandDispatcher deviceCommands;

  public TxnDispatcher(Context context, CommandDispatcher deviceCommands) {
    this.context = context;
    TxnDispatcher.deviceCommands = deviceCommands;
  }

  public static PospClient getBackupPosp() {
    return backupPosp;
  }

  public static CommandDispatcher getDeviceCommands() {
    return deviceCommands;
  }

  public final boolean startTxn(MPosTxn txn, boolean syncNet) {
    if (txn == null) {
      return false;
    }

    // The cast requires txn to be an MPosMainTxn; any other implementation throws
    // ClassCastException.
    txnContext = new MPosTxnContext((MPosMainTxn) txn, stateMachine, syncNet);
    txnContext.enterStartState();
    return true;
  }

  public final void setStateMachine(TxnHandler stateMachine) {
    this.stateMachine = stateMachine;
  }

  public static PospClient getPrimaryPosp() {
    return primaryPosp;
  }

  public static void setPospClients(PospClient primaryPosp, PospClient backupPosp) {
    TxnDispatcher.primaryPosp = primaryPosp;
    TxnDispatcher.backupPosp = backupPosp;
  }
}
