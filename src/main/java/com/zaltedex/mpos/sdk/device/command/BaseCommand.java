package com.zaltedex.mpos.sdk.device.command;

/**
 * Base of the device commands: keeps the callback of the running command.
 */
public abstract class BaseCommand {

    protected CommandCallback callback;

    public void setCallback(CommandCallback callback) {
        this.callback = callback;
    }
}
