package com.zaltedex.mpos.sdk.device.command;

/**
 * Creates the command buffers of display and print lines.
 */
public final class CommandFactory {

    private CommandFactory() {
    }

    public static CommandBuffer create() {
        return new CommandBuffer();
    }
}
