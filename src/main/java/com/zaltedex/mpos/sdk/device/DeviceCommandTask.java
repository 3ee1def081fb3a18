/*
 * Runs one device command off the main thread and reports its result to a DeviceCommandHandler as
 * a Message. doInBackground looks up the command through DeviceManager's dispatcher and runs it
 * with a callback that fills a one-slot holder. onPostExecute posts the returned array, or null on
 * any failure, with arg1 set to 1 for null and 0 otherwise.
 */
package com.zaltedex.mpos.sdk.device;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.zaltedex.mpos.sdk.device.command.CommandDispatcher;
import com.zaltedex.mpos.sdk.device.command.DeviceCommand;
import com.zaltedex.mpos.sdk.enums.CommandType;
import com.zaltedex.mpos.sdk.utils.Logger2;

/**
 * 通用的硬件执行命令任务<br>
 */
public final class DeviceCommandTask extends AsyncTask<Void, Void, Object[]> {
    private String logTag = "DeviceCommandTask";
    private Bundle bundle;
    private CommandType commandType;
    private DeviceCommandHandler handler;

    /**
     *
     * @param commandType 命令类型{@link CommandType}
     */
    public DeviceCommandTask(Bundle bundle, CommandType commandType,
            DeviceCommandHandler handler) {
        this.bundle = bundle;
        this.commandType = commandType;
        this.handler = handler;
    }

    public final void execute() {
        // From API 11, plain execute() uses a serial executor, so the pool executor is chosen to
        // let tasks run at the same time.
        if (Build.VERSION.SDK_INT >= 11) {
            Logger2.logDebug(logTag, "execute, >11");
            super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            Logger2.logDebug(logTag, "execute");
            super.execute(new Void[0]);
        }
    }

    @Override
    protected final Object[] doInBackground(Void... args) {
        Logger2.logDebug(logTag, "doInBackground");
        return runCommand(commandType, bundle);
    }

    @Override
    protected final void onPostExecute(Object[] params) {
        Logger2.logDebug(logTag, "onPostExecute");
        if (handler != null) {
            Message msg = handler.obtainMessage(commandType.getCode());
            msg.what = commandType.getCode();//若一个handler处理多类型消息，可通过此标识区分
            msg.obj = params;
            // A null result from runCommand (no dispatcher, an exception, or no reported values)
            // marks failure.
            if(params == null){
                msg.arg1 = 1; /*失败*/
            }else {
                msg.arg1 = 0; /*成功*/
            }
            msg.sendToTarget();
        }
    }

    private Object[] runCommand(CommandType commandType,
            Bundle bundle) {
        DeviceManager deviceManager = DeviceManager.getInstance();
        CommandDispatcher commandDispatcher = deviceManager.getCommandFactory();
        if (commandDispatcher == null) {
            return null;
        }
        // The holder is read right after execute returns, so only values the command reports
        // before returning are seen; otherwise null comes back.
        final Object[][] resultHolder = {null};

        DeviceCommand command = commandDispatcher.getCommand(commandType);

        // If getCommand returns null, the call below throws NullPointerException, which the catch
        // turns into a null result.
        try {
            command.execute(bundle, new CommandResultCallback(this, resultHolder));
        } catch (final Exception e) {
            Logger2.logExceptionWithMessage(logTag, "error", e);
        }

        return resultHolder[0];
    }
}
