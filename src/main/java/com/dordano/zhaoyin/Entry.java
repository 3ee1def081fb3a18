/*
 * Stores an open ID and a server address in public static fields, which each init call overwrites.
 */
package com.dordano.zhaoyin;

public class Entry {

    public static String openId;
    public static String serverAddr;

    public static void init(String openId, String serverAddr) {
        Entry.openId = openId;
        Entry.serverAddr = serverAddr;
    }

}
