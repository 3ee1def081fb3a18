/*
 * Stores the values a device command reports into slot 0 of a caller-owned holder; each call
 * overwrites the previous result.
 */
package com.zaltedex.mpos.sdk.device;

import com.zaltedex.mpos.sdk.device.command.CommandCallback;

final class CommandResultCallback implements CommandCallback {
    final DeviceCommandTask task;
    final Object[][] resultHolder;

    CommandResultCallback(DeviceCommandTask deviceCommandTask, Object[][] objects) {
        task = deviceCommandTask;
        resultHolder = objects;
    }

    @Override
    public final void onResult(Object... params) {
        resultHolder[0] = params;
    }
}
