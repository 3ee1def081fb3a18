/*
 * Carries one top-level transaction through the processors. It holds its Request, the response, a
 * trans code, and a TxnBizCode notice that processors set when they fail. The terminal number and
 * device id are read through the request. Both constructors set a request and there is no setter
 * for it, so the request is never null after construction.
 */
package com.zaltedex.mpos.sdk.processor.main;

import com.zaltedex.mpos.sdk.posp.PospResponse;
import com.zaltedex.mpos.sdk.posp.Request;
import com.zaltedex.mpos.sdk.posp.enums.TransCode;
import com.zaltedex.mpos.sdk.posp.enums.TxnBizCode;
import com.zaltedex.mpos.sdk.smc.MPosTxn;

public class MPosMainTxn implements MPosTxn {
    private TxnBizCode bizNotice;
    private PospResponse response;
    private Request request;
    private TransCode transCode;

    /**
     * The trans code is copied from the request once; setTransCode later changes only this object,
     * not the request.
     */
    public MPosMainTxn(Request request) {
        if (request == null) {
            throw new IllegalArgumentException("Request can't be null.");
        }
        this.request = request;
        this.transCode = request.getTransCode();
    }

    /**
     * Builds a bare request holding only the terminal number and device id; the trans code is kept
     * on this object and is not written into the request.
     */
    public MPosMainTxn(String deviceId, String terminalNo, TransCode transCode) {
        this.transCode = transCode;
        Request request = new Request();
        request.setTerminalNo(terminalNo);
        request.setDeviceId(deviceId);
        this.request = request;
    }

    public TxnBizCode getBizNotice() {
        return this.bizNotice;
    }

    public String getDeviceId() {
        if (this.request == null) {
            return null;
        }
        return this.request.getDeviceId();
    }

    public Request getRequest() {
        return this.request;
    }

    @Override
    public PospResponse getResponse() {
        return this.response;
    }

    public String getTerminalNo() {
        if (this.request == null) {
            return null;
        }
        return this.request.getTerminalNo();
    }

    public TransCode getTransCode() {
        return this.transCode;
    }

    public boolean needSwiper() {
        return this.request.needSwipeCard();
    }

    public void setBizNotice(TxnBizCode bizNotice) {
        this.bizNotice = bizNotice;
    }

    @Override
    public void setResponse(PospResponse response) {
        this.response = response;
    }

    public void setTransCode(TransCode transCode) {
        this.transCode = transCode;
    }

    @Override
    public String toString() {
        if (this.request != null) {
            // Concatenates batch, trace and terminal with no separator, for example "000001" +
            // "000123" + "T01" gives "000001000123T01".
            return this.request.getBatchNo() + this.request.getTraceNo() + this.request.getTerminalNo();
        }
        return null;
    }
}
