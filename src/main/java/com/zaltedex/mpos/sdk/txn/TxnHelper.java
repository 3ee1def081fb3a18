package com.zaltedex.mpos.sdk.txn;

import android.content.Context;

import com.zaltedex.mpos.sdk.PosSdkManager;
import com.zaltedex.mpos.sdk.TxnDispatcher;
import com.zaltedex.mpos.sdk.modle.CardInfo;
import com.zaltedex.mpos.sdk.modle.CustomModel;
import com.zaltedex.mpos.sdk.posp.b.PospClient;
import com.zaltedex.mpos.sdk.smc.TxnProcessLock;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.StringUtil2;

import java.util.HashMap;
import java.util.Map;

/**
 * Transaction set-up shared by the SDK: the POSP servers, the merchant, the issuer names and the
 * transaction lock.
 */
public final class TxnHelper {

    private static final String TAG = "TxnHelper";

    private static final TxnHelper instance = new TxnHelper();

    private static PospClient server1;
    private static PospClient server2;
    private static CustomModel custom;
    private static final Map<String, String> bankNames = new HashMap<String, String>();
    private static boolean locked;
    private static boolean running;

    private TxnHelper() {
    }

    public static TxnHelper getInstance() {
        return instance;
    }

    /**
     * Both addresses are "host:port"; a blank or malformed address leaves that server unset. The
     * clients go to TxnDispatcher, which the transactions and the signature upload use.
     */
    public static synchronized void setServers(String pospUrl, String bakPospUrl) {
        server1 = toClient(pospUrl);
        server2 = toClient(bakPospUrl);
        TxnDispatcher.setPospClients(server1, server2);
    }

    private static PospClient toClient(String url) {
        if (StringUtil2.isBlank(url)) {
            return null;
        }
        int i = url.trim().lastIndexOf(':');
        try {
            return new PospClient(url.trim().substring(0, i), Integer.parseInt(url.trim().substring(i + 1)));
        } catch (RuntimeException e) {
            Logger2.logError(TAG, "bad POSP address: " + url);
            return null;
        }
    }

    public static PospClient getServer1() {
        return server1;
    }

    public static PospClient getServer2() {
        return server2;
    }

    /**
     * Keeps the merchant; false (and logged) when it lacks the terminal or device number.
     */
    public static boolean checkCustom(CustomModel model) {
        custom = model;
        if (model == null || StringUtil2.isBlank(model.terminalNo) || StringUtil2.isBlank(model.deviceId)) {
            Logger2.logError(TAG, "checkCustom: incomplete merchant " + model);
            return false;
        }
        return true;
    }

    /**
     * Issuer names by the first four digits of the issuer institution code.
     */
    public static synchronized void loadBankInfo() {
        if (!bankNames.isEmpty()) {
            return;
        }
        String[][] banks = {{"0102", "工商银行"}, {"0103", "农业银行"}, {"0104", "中国银行"}, {"0105", "建设银行"},
                {"0301", "交通银行"}, {"0302", "中信银行"}, {"0303", "光大银行"}, {"0304", "华夏银行"},
                {"0305", "民生银行"}, {"0306", "广发银行"}, {"0307", "平安银行"}, {"0308", "招商银行"},
                {"0309", "兴业银行"}, {"0310", "浦发银行"}, {"0403", "邮储银行"}};
        for (String[] b : banks) {
            bankNames.put(b[0], b[1]);
        }
    }

    /**
     * The issuer of field 44 (issuer institution code, 11 characters, then the acquirer's); null
     * when it is missing or unknown.
     */
    public static synchronized CardInfo getBankInfo(String cardOrg) {
        if (StringUtil2.isBlank(cardOrg) || cardOrg.trim().length() < 4) {
            return null;
        }
        String issNo = cardOrg.length() > 11 ? cardOrg.substring(0, 11).trim() : cardOrg.trim();
        String name = bankNames.get(issNo.substring(0, Math.min(4, issNo.length())));
        if (name == null) {
            return null;
        }
        CardInfo card = new CardInfo();
        card.issName = name;
        card.issNo = issNo;
        return card;
    }

    /**
     * Takes the SDK's transaction lock for this session; one left by an ended process is cleared.
     */
    public static synchronized void lockTxn() {
        TxnProcessLock.ProcessLock lock = processLock();
        if (lock == null) {
            return;
        }
        lock.release();
        locked = lock.acquire();
    }

    public static synchronized boolean isLocked() {
        return locked;
    }

    public static synchronized boolean isTxnRunning() {
        return running;
    }

    /**
     * After a transaction screen closes: no transaction counts as running and the lock is taken
     * afresh.
     */
    public static synchronized void resetLock() {
        running = false;
        lockTxn();
    }

    static synchronized boolean markRunning() {
        if (running) {
            return false;
        }
        running = true;
        return true;
    }

    static synchronized void markDone() {
        running = false;
    }

    private static TxnProcessLock.ProcessLock processLock() {
        PosSdkManager manager = PosSdkManager.getInstance();
        Context context = manager == null ? null : manager.getContext();
        return context == null ? null : TxnProcessLock.getInstance().getLock(context);
    }
}
