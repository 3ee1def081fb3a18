package com.zaltedex.mpos.sdk.posp;

import com.solab.iso8583.IsoType;

import org.jpos.iso.ISOBasePackager;

/**
 * Field table of the POSP's ISO 8583 messages: message type 2 BCD bytes, binary bitmap, numeric
 * fields BCD, length headers BCD, text fields ASCII. The PAN and track fields carry the hex text of
 * the reader's cipher in hex again, so they are digits and go as BCD.
 */
public final class PospPackager extends ISOBasePackager {

    public PospPackager() {
        setField(2, IsoType.LLLBCDBIN, 0);    // primary account number (cipher)
        setField(3, IsoType.NUMERIC, 6);      // processing code
        setField(4, IsoType.NUMERIC, 12);     // amount
        setField(11, IsoType.NUMERIC, 6);     // system trace number
        setField(12, IsoType.NUMERIC, 6);     // local time hhmmss
        setField(13, IsoType.NUMERIC, 4);     // local date MMDD
        setField(14, IsoType.NUMERIC, 4);     // card expiry YYMM
        setField(15, IsoType.NUMERIC, 4);     // settlement date MMDD
        setField(22, IsoType.NUMERIC, 3);     // entry mode
        setField(23, IsoType.NUMERIC, 3);     // card sequence number
        setField(25, IsoType.NUMERIC, 2);     // condition code
        setField(32, IsoType.LLVAR, 0);       // acquirer id
        setField(35, IsoType.LLLBCDBIN, 0);   // track 2 (cipher)
        setField(36, IsoType.LLLBCDBIN, 0);   // track 3 (cipher)
        setField(37, IsoType.ALPHA, 12);      // reference number
        setField(38, IsoType.ALPHA, 6);       // authorisation code
        setField(39, IsoType.ALPHA, 2);       // response code
        setField(41, IsoType.ALPHA, 8);       // terminal number
        setField(42, IsoType.ALPHA, 15);      // merchant number
        setField(44, IsoType.LLVAR, 0);       // issuer and acquirer ids
        setField(47, IsoType.LLLVAR, 0);      // key=value attachments
        setField(48, IsoType.LLLVAR, 0);      // device type, trace, original trace
        setField(49, IsoType.ALPHA, 3);       // currency
        setField(52, IsoType.BINARY, 8);      // PIN block
        setField(53, IsoType.NUMERIC, 16);    // security control
        setField(54, IsoType.LLLVAR, 0);      // balance
        setField(55, IsoType.LLLBIN, 0);      // IC card data
        setField(60, IsoType.LLLVAR, 0);      // transaction type, batch number
        setField(61, IsoType.LLLVAR, 0);      // original batch, trace, date
        setField(63, IsoType.LLLVAR, 0);      // organisation code and extras
        setField(64, IsoType.BINARY, 8);      // MAC
    }
}
