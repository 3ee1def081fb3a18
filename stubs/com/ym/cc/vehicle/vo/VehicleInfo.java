/*
 * Stand-in for the ym video vehicle-licence result (com.ym.cc.vehicle.vo.VehicleInfo; not served): the recognised
 * text in GBK and the path of the recognised picture.
 */
package com.ym.cc.vehicle.vo;

import java.io.Serializable;

public class VehicleInfo implements Serializable {
    private final byte[] charInfo;
    private final String imgPath;

    public VehicleInfo(byte[] charInfo, String imgPath) {
        this.charInfo = charInfo;
        this.imgPath = imgPath;
    }

    public byte[] getCharInfo() {
        return charInfo;
    }

    public String getImgPath() {
        return imgPath;
    }
}
