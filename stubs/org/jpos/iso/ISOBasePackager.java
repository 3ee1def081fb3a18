/*
 * Stand-in for org.jpos.iso.ISOBasePackager (jPOS is not used: AGPL): only a field table, field
 * number to net.sf.j8583 type and length, which ISOMsg hands to j8583. Field 0 is the message type
 * (2 BCD bytes) and field 1 the binary bitmap; neither is listed.
 */
package org.jpos.iso;

import com.solab.iso8583.IsoType;

import java.util.TreeMap;

public abstract class ISOBasePackager {

    final TreeMap<Integer, IsoType> types = new TreeMap<Integer, IsoType>();
    final TreeMap<Integer, Integer> lengths = new TreeMap<Integer, Integer>();

    /**
     * Declares a field: fixed types take their length, variable ones 0. In binary messages numeric
     * fields and LL/LLLBCDBIN contents are BCD, length headers BCD, text fields ASCII.
     */
    protected void setField(int field, IsoType type, int length) {
        types.put(field, type);
        lengths.put(field, length);
    }
}
