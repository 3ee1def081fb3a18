/*
 * Collects named values in a HashMap and renders them through Gson as one JSON object; LogModel
 * uses it for its parameters.
 */
package com.zaltedex.mpos.sdk.utils.vo;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 键值对的辅助类，使用Gson转换成JSON
 */
public class KeyVal implements Serializable {

    private HashMap<String, Object> _list;

    public KeyVal(String name, Object val) {
        if (this._list == null) {
            this._list = new HashMap<String, Object>();
        }
        this.add(name, val);
    }

    /**
     * Returns this so calls can chain, and a repeated name replaces the earlier value. For
     * example, new KeyVal("a", 1).add("b", "x") renders the keys a:1 and b:"x" in HashMap order.
     */
    public KeyVal add(String name, Object val) {
        if (this._list == null) {
            this._list = new HashMap<String, Object>();
        }
        this._list.put(name, val);
        return this;
    }

    @Override
    public String toString() {
        // Null when there are no entries or when Gson fails.
        if (_list == null || _list.size() == 0) {
            return null;
        }
        Gson gson = new Gson();
        try {
            return gson.toJson(_list);
        } catch (Exception ex) {
            return null;
        }
    }

}
