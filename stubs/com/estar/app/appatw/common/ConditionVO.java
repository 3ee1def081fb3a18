/*
 * Stand-in for the app-version service's query condition (com.estar.app.appatw.common.ConditionVO), which no
 * registry serves. XStream writes its fields by name, so the package and field names are the wire format.
 */
package com.estar.app.appatw.common;

public class ConditionVO {
    private String appName;
    private String unitCode;
    private String dptCde;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    public void setDptCde(String dptCde) {
        this.dptCde = dptCde;
    }
}
