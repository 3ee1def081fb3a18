/*
 * Holds the state of one sub transaction as the sub steps pass it along: the request to send, the
 * built datagram and the server response, plus context, device type and a random key. Its methods
 * only store and return these values, with no checks.
 */
package com.zaltedex.mpos.sdk.processor.sub;

import android.content.Context;

import com.zaltedex.mpos.sdk.posp.PospResponse;
import com.zaltedex.mpos.sdk.posp.Request;
import com.zaltedex.mpos.sdk.posp.a.PospPacket;
import com.zaltedex.mpos.sdk.smc.MPosTxn;

public class MPosSubTxn implements MPosTxn {
    private Context context;
    /**
     * Its trailer is the MAC input in CalcMacProcessor, which then replaces it with a packet
     * rebuilt around the MAC.
     */
    private PospPacket datagram;
    private int deviceType;
    private byte[] randomKey;
    /**
     * Supplies key group, terminal, batch and trace numbers to both MAC steps, and the MAC is set
     * on it before repacking.
     */
    private Request request;
    /**
     * Read by CheckMacProcessor to verify the MAC, and copied by TradeProcessor onto the main
     * transaction.
     */
    private PospResponse response;

    public Context getContext() {
        return context;
    }

    public PospPacket getDatagram() {
        return datagram;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public byte[] getRandomKey() {
        return randomKey;
    }

    public Request getRequest() {
        return request;
    }

    @Override
    public PospResponse getResponse() {
        return response;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDatagram(PospPacket datagram) {
        this.datagram = datagram;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setRandomKey(byte[] randomKey) {
        this.randomKey = randomKey;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    @Override
    public void setResponse(PospResponse response) {
        this.response = response;
    }
}
