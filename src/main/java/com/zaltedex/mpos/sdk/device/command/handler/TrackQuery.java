/*
 * Reads magnetic stripe track data after trying to link the device, and passes to onResult the
 * part of track 2 before its first "=", or null.
 */
package com.zaltedex.mpos.sdk.device.command.handler;

import android.os.Bundle;

import com.landicorp.mpos.reader.zaltedex.sync.MPosManagerResult;
import com.zaltedex.mpos.sdk.device.command.CommandCallback;
import com.zaltedex.mpos.sdk.utils.Logger2;

/**
 * 磁条卡信息读取
 */
public final class TrackQuery extends AbstractDeviceCommand {

    @Override
    public final void execute(Bundle args, CommandCallback cb) throws Exception {
        autoLinkDevice();

        /** 磁条卡处理 */
        MPosManagerResult r = this.posManager.getTrack((byte) 50, 60);
        String track = null;
        if (r != null && r.result == 0) {
            if (r.track2 != null && r.track2.length() > 0) {
                int pos = r.track2.indexOf("=");
                // pos > 0 also rejects a leading "=", so "1234=5678" gives "1234", but "=5678" or
                // a track without "=" gives null.
                if (pos > 0) {
                    track = r.track2.substring(0, pos);
                }
            }
        }
        Logger2.logDebug(this.logTag, track != null ? "track read" : "no track");
        cb.onResult(track);
    }
}
