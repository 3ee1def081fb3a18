/*
 * Stand-in for the ym vehicle-licence result (com.ym.vehicle.vo.VehicleInfo; not served). State 1 means
 * recognised; the character info is the recognised text in GBK.
 */
package com.ym.vehicle.vo;

import java.nio.charset.Charset;

public class VehicleInfo {
    private final int ymRecognState;
    private final byte[] charInfo;

    public VehicleInfo(String text) {
        ymRecognState = text == null ? 0 : 1;
        charInfo = text == null ? new byte[0] : text.getBytes(Charset.forName("GBK"));
    }

    public int getYMRecognState() {
        return ymRecognState;
    }

    public byte[] getCharInfo() {
        return charInfo;
    }
}
