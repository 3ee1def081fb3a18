/*
 * Stand-in for org.jpos.iso.ISOMsg (jPOS is not used: AGPL), with the members the POSP message
 * builder and parser call. Packing and unpacking are handed on to net.sf.j8583 in binary mode
 * (2-byte BCD message type, 8-byte binary bitmap) with the field table of an ISOBasePackager.
 * pack() leaves the message type out when field 0 is not set.
 */
package org.jpos.iso;

import com.solab.iso8583.IsoMessage;
import com.solab.iso8583.IsoType;
import com.solab.iso8583.IsoValue;
import com.solab.iso8583.MessageFactory;
import com.solab.iso8583.util.HexCodec;
import com.solab.iso8583.parse.FieldParseInfo;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ISOMsg {

    private ISOBasePackager packager;
    private final TreeMap<Integer, Object> fields = new TreeMap<Integer, Object>();

    public void setPackager(ISOBasePackager packager) {
        this.packager = packager;
    }

    /** A null value unsets the field. */
    public void set(int field, String value) {
        if (value == null) {
            fields.remove(field);
        } else {
            fields.put(field, value);
        }
    }

    /** A null value unsets the field. */
    public void set(int field, byte[] value) {
        if (value == null) {
            fields.remove(field);
        } else {
            fields.put(field, value);
        }
    }

    public boolean hasField(int field) {
        return fields.containsKey(field);
    }

    /** A binary field as it is; a text field as its bytes. */
    public byte[] getBytes(int field) {
        Object v = fields.get(field);
        if (v == null) {
            return null;
        }
        return v instanceof byte[] ? (byte[]) v : ((String) v).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A text field as it is; a binary field as hex. */
    public String getString(int field) {
        Object v = fields.get(field);
        if (v == null) {
            return null;
        }
        return v instanceof String ? (String) v : HexCodec.hexEncode((byte[]) v, 0, ((byte[]) v).length);
    }

    public byte[] pack() throws ISOException {
        IsoMessage m = new IsoMessage();
        m.setBinary(true);
        m.setBinaryBitmap(true);
        m.setCharacterEncoding("ISO-8859-1");
        boolean withType = fields.containsKey(0);
        m.setType(withType ? Integer.parseInt(getString(0), 16) : 0);
        try {
            for (Map.Entry<Integer, Object> e : fields.entrySet()) {
                int no = e.getKey();
                if (no < 2) {
                    continue;
                }
                IsoType type = type(no);
                Object value = e.getValue();
                if (type == IsoType.BINARY || type == IsoType.LLBIN || type == IsoType.LLLBIN) {
                    value = getBytes(no);
                } else {
                    value = getString(no);
                }
                m.setValue(no, value, type, packager.lengths.get(no));
            }
            byte[] data = m.writeData();
            if (withType) {
                return data;
            }
            byte[] body = new byte[data.length - 2];
            System.arraycopy(data, 2, body, 0, body.length);
            return body;
        } catch (RuntimeException e) {
            throw new ISOException("pack failed: " + e.getMessage(), e);
        }
    }

    /** Unpacks a message that starts with its type (2 BCD bytes) and bitmap. */
    public void unpack(byte[] data) throws ISOException {
        if (data == null || data.length < 10) {
            throw new ISOException("message too short");
        }
        int mti = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
        Map<Integer, FieldParseInfo> guide = new HashMap<Integer, FieldParseInfo>();
        for (Map.Entry<Integer, IsoType> e : packager.types.entrySet()) {
            guide.put(e.getKey(), FieldParseInfo.getInstance(e.getValue(), packager.lengths.get(e.getKey()),
                    "ISO-8859-1", false));
        }
        MessageFactory<IsoMessage> factory = new MessageFactory<IsoMessage>();
        factory.setUseBinaryMessages(true);
        factory.setUseBinaryBitmap(true);
        factory.setCharacterEncoding("ISO-8859-1");
        factory.setParseMap(mti, guide);
        IsoMessage m;
        try {
            m = factory.parseMessage(data, 0);
        } catch (Exception e) {
            throw new ISOException("unpack failed: " + e.getMessage(), e);
        }
        if (m == null) {
            throw new ISOException("unpack failed");
        }
        fields.clear();
        fields.put(0, String.format("%04x", mti));
        for (int no = 2; no <= 128; no++) {
            IsoValue<Object> v = m.getField(no);
            if (v == null) {
                continue;
            }
            IsoType t = v.getType();
            if (t == IsoType.BINARY || t == IsoType.LLBIN || t == IsoType.LLLBIN) {
                fields.put(no, (byte[]) v.getValue());
            } else {
                fields.put(no, v.toString());
            }
        }
    }

    private IsoType type(int field) throws ISOException {
        IsoType t = packager == null ? null : packager.types.get(field);
        if (t == null) {
            throw new ISOException("field " + field + " not in the packager");
        }
        return t;
    }
}
