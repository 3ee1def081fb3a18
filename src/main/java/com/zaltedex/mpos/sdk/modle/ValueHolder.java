/*
 * Holds a private value, initially null, and an index starting at one.
 */
package com.zaltedex.mpos.sdk.modle;

public final class ValueHolder {
    private Object value = null;
    private int index = 1;

}
