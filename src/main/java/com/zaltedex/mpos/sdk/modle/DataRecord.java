/*
 * Mutable record of a code, a name, an enabled flag and a model.
 */
package com.zaltedex.mpos.sdk.modle;

public final class DataRecord {
    public DataRecord() {
    }

    public String code;
    public String name;
    public boolean enabled;
    public CustomModel model;
}
