/*
 * Maps integer business-type codes to constants that carry a display name and a description.
 * fromCode scans values() for an equal code and returns null for any other value, for example 4.
 */
package com.zaltedex.mpos.sdk.posp.enums;

/**
 * 业务类型码
 */
public enum BizCode {
    POS(0, "Pos", "POS业务"),
    COUPON(1, "Coupon", "优惠券业务"),
    MSDK(2, "MSDK", "MPOSSDK"),
    TRANSFER(3, "Transfer", "转账");

    private int code;
    private String name;
    private String desc;


    BizCode(int code, String name, String desc) {
        this.code = code;
        this.name = name;
        this.desc = desc;
    }

    public static BizCode fromCode(int code) {
        BizCode[] values = BizCode.values();
        for (BizCode value : values) {
            if (value.getCode() == code){
                return value;
            }
        }
        return null;
    }

    public final int getCode() {
        return code;
    }

    public final String getDesc() {
        return desc;
    }

    public final String getName(){
        return name;
    }
}
