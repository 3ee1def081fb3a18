/*
 * Receives the reply to QUERY_DEVICE_INFO for DeviceCheckProcessor, storing the raw arguments in
 * the shared results slot and copying positional values onto the processor.
 */
package com.zaltedex.mpos.sdk.processor.main;

import com.zaltedex.mpos.sdk.device.command.CommandCallback;

final class DeviceInfoCallback implements CommandCallback {
    final DeviceCheckProcessor owner;
    final Object[] results;

    DeviceInfoCallback(DeviceCheckProcessor deviceCheckProcessor, Object[] results) {
        this.owner = deviceCheckProcessor;
        this.results = results;
    }

    @Override
    public final void onResult(Object... args) {
        // Any callback fills the slot, even one with no arguments. Fields are copied only from two
        // arguments up: index 0 is the id, 1 the model, 2 checkFeature and 3 secretKeyValid. A
        // value of another type throws ClassCastException, and a null flag throws
        // NullPointerException when unboxed.
        this.results[0] = args;
        if (args.length > 1) {
            this.owner.deviceId = (String) args[0];
            this.owner.deviceModel = (String) args[1];
            if (args.length > 2) {
                this.owner.checkFeature = (Boolean) args[2];
                if (args.length > 3) {
                    this.owner.secretKeyValid = (Boolean) args[3];
                }
            }
        }
    }
}
