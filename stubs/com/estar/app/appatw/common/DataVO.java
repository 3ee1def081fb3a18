/*
 * Stand-in for the app-version service's transfer object (com.estar.app.appatw.common.DataVO), which no registry
 * serves. XStream writes and reads its fields by name under the full class name, so the package and field names
 * are the wire format: keep them.
 */
package com.estar.app.appatw.common;

import java.util.ArrayList;
import java.util.List;

public class DataVO {
    private String function;
    private String method;
    private String flag;
    private String version;
    private String downloadUrl;
    private List<ConditionVO> list = new ArrayList<ConditionVO>();

    public List<ConditionVO> getList() {
        // XStream leaves the field null when a reply carries no list element.
        if (list == null) {
            list = new ArrayList<ConditionVO>();
        }
        return list;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getVersion() {
        return version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
