package com.zaltedex.mpos.sdk.device.command;

import android.content.Context;
import android.os.Bundle;

/**
 * A command run on the card reader.
 */
public interface DeviceCommand {

    void init(Context context, Object manager);

    void execute(Bundle params, CommandCallback callback) throws Exception;
}
