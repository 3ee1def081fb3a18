/*
 * Turns the body bytes of a POSP response into a PospResponse. parse unpacks the body into a jPOS
 * ISOMsg that uses PospPackager, then copies each present field, by number, into the matching
 * setter. Fields 48, 54, 60 and 63 are cut at fixed character positions. It then builds two byte
 * arrays with the MAC blanked: the message repacked with field 64 set to eight zero bytes, and a
 * raw copy of the body with its last 8 bytes zeroed. The unpacked message stays in the isoMsg
 * field until the next call, so concurrent calls on one instance would overwrite each other's
 * message.
 */
package com.zaltedex.mpos.sdk.posp;

import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.StringUtil2;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;

public final class PospResponseParser {

    /**
     * Replaced on each parse call, so fields from an earlier response never carry into the next
     * one.
     */
    private ISOMsg isoMsg;

    /**
     * Returns null for an absent field, so the matching response field stays null instead of
     * causing an error.
     */
    private static byte[] getFieldBytes(ISOMsg msg, int field) {
        if (msg.hasField(field)) {
            return msg.getBytes(field);
        }
        return null;
    }

    private static String getFieldString(ISOMsg msg, int field) {
        if (msg.hasField(field)) {
            return msg.getString(field);
        }
        return null;
    }

    /**
     * Any ISOException from unpacking or repacking becomes a PospException with code 409.
     */
    public final PospResponse parse(byte[] body) throws PospException {
        PospResponse response = new PospResponse();
        PospPackager packager = new PospPackager();
        this.isoMsg = new ISOMsg();
        this.isoMsg.setPackager(packager);

        try {
            this.isoMsg.unpack(body);
            response.setCardNo(getFieldString(this.isoMsg, 2));
            response.setDealCode(getFieldString(this.isoMsg, 3));
            response.setTransAmount(getFieldString(this.isoMsg, 4));
            response.setTraceNo(getFieldString(this.isoMsg, 11));
            response.setTransTime(getFieldString(this.isoMsg, 12));
            response.setTransDate(getFieldString(this.isoMsg, 13));
            response.setValidDate(getFieldString(this.isoMsg, 14));
            response.setClearDate(getFieldString(this.isoMsg, 15));
            response.setIcCardSn(getFieldString(this.isoMsg, 23));
            response.setServiceCode(getFieldString(this.isoMsg, 25));
            response.setAcceptorLabel(getFieldString(this.isoMsg, 32));
            response.setReferenceNo(getFieldString(this.isoMsg, 37));
            response.setAuthCode(getFieldString(this.isoMsg, 38));
            response.setResponseCode(getFieldString(this.isoMsg, 39));
            response.setTerminalNo(getFieldString(this.isoMsg, 41));
            response.setMerchantId(getFieldString(this.isoMsg, 42));
            response.setCardOrg(getFieldString(this.isoMsg, 44));
            response.parseUesIndex(getFieldString(this.isoMsg, 47));

            // Layout: 2 characters of device type, 16 of trace number (replacing the field 11
            // value), and the rest as original trace number. The layout needs at least 18
            // characters.
            String field48 = getFieldString(this.isoMsg, 48);
            if (StringUtil2.isNotBlank(field48)) {
                response.setAttachment(field48);
                response.setDeviceType(field48.substring(0, 2));
                response.setTraceNo(field48.substring(2, 18));
                response.setOriginalTraceNo(field48.substring(18));
            }

            response.setCurrency(getFieldString(this.isoMsg, 49));
            response.setSecInfo(getFieldString(this.isoMsg, 53));

            String field54 = getFieldString(this.isoMsg, 54);
            Logger2.logDebug("PospDatagramParser", "报文余额:" + field54);
            String balanceStr = null;
            // Keeps the last 13 characters only when the field is longer than 13. For example, a
            // 20-character value gives characters 7 to 19, while a value of exactly 13 characters
            // gives null.
            if (field54 != null && field54.length() > 13) {
                balanceStr = field54.substring(field54.length() - 13, field54.length());
            }
            response.setCardBalance(balanceStr);

            response.setIcCardDataField(getFieldBytes(this.isoMsg, 55));

            // The first 2 characters are the transaction type and characters 2 to 7 are the batch
            // number, so a non-blank value needs at least 8 characters.
            String field60 = getFieldString(this.isoMsg, 60);
            if (StringUtil2.isNotBlank(field60)) {
                response.setTransType(field60.substring(0, 2));
                response.setBatchNo(field60.substring(2, 8));
            }

            // Split as 3 chars of org code, 20 of ext1, 20 of ext2 and the rest as ext3. Parts
            // missing from a shorter value come back as null.
            String field63 = getFieldString(this.isoMsg, 63);
            if (StringUtil2.isNotBlank(field63)) {
                int len63 = field63.length();
                // For example, a 30-character value gives orgCode 0 to 2, ext1 3 to 22, ext2 23 to
                // 29 and ext3 null.
                response.setOrgCode(field63.substring(0, Math.min(3, len63)));
                response.setExt1(len63 > 3 ? field63.substring(3, Math.min(23, len63)) : null);
                response.setExt2(len63 > 23 ? field63.substring(23, Math.min(43, len63)) : null);
                response.setExt3(len63 >= 43 ? field63.substring(43) : null);
            }

            response.setMac(getFieldBytes(this.isoMsg, 64));

            // MAC 域置零后重新打包
            this.isoMsg.set(64, new byte[8]);
            // Packed after field 64 is zeroed, so these bytes contain the zero MAC rather than the
            // received one.
            byte[] originalMsg = this.isoMsg.pack();
            response.setOriginalMsg(originalMsg);

            // Copies all but the final 8 bytes, which stay zero. This treats the last 8 bytes of
            // the body as the received MAC.
            byte[] bodyCopy = new byte[body.length];
            System.arraycopy(body, 0, bodyCopy, 0, body.length - 8);
            response.setOriginalMsgFromPospBody(bodyCopy);

        } catch (ISOException e) {
            throw new PospException("解析POSP响应报文失败", 409);
        }

        return response;
    }
}
