/*
 * Stand-in for the Yunmai ID-card result (com.yunmai.android.vo.IDCard; not served). Status 1 means recognised.
 */
package com.yunmai.android.vo;

import org.json.JSONObject;

public class IDCard {
    public static final int RECOGNISED = 1;
    public static final int NOT_RECOGNISED = 0;

    private final int recogStatus;
    private final JSONObject fields;

    public IDCard(int recogStatus, JSONObject fields) {
        this.recogStatus = recogStatus;
        this.fields = fields == null ? new JSONObject() : fields;
    }

    public int getRecogStatus() {
        return recogStatus;
    }

    public String getName() {
        return fields.optString("name");
    }

    public String getSex() {
        return fields.optString("sex");
    }

    public String getEthnicity() {
        return fields.optString("ethnicity");
    }

    public String getBirth() {
        return fields.optString("birth");
    }

    public String getAddress() {
        return fields.optString("address");
    }

    public String getCardNo() {
        return fields.optString("cardNo");
    }

    public String getAuthority() {
        return fields.optString("authority");
    }

    public String getPeriod() {
        return fields.optString("period");
    }
}
