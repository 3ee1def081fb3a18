/*
 * getCommand passes the type straight to the subclass's createCommand, so what it returns, and
 * whether it is shared or new, is decided entirely by the subclass. The context is stored for
 * subclasses.
 */
package com.zaltedex.mpos.sdk.device.command;

import android.content.Context;

import com.zaltedex.mpos.sdk.enums.CommandType;

/**
 * Hands out the device command for a command type.
 */
public abstract class CommandDispatcher {

    protected Context context;

    public CommandDispatcher(Context context) {
        this.context = context;
    }

    public abstract DeviceCommand createCommand(CommandType type);

    public DeviceCommand getCommand(CommandType type) {
        return createCommand(type);
    }
}
