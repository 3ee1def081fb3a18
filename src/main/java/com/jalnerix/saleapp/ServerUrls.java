package com.jalnerix.saleapp;

/**
 * Fixed server addresses; each getter returns a constant string.
 */
public class ServerUrls {
    /**
     * 消息提醒页面地址
     */
    public static String getMessageRemindUrl() {
        return "https://m.insurer.example/mobile-sales/view/user/message_remind.html";
    }

    /**
     * 手机平台地址
     */
    public static String getMobilePlatUrl() {

        return "https://m.insurer.example/mobileplat/mobile";
    }

    /**
     * Business platform address: the same {head,data} requests as the mobile platform, so the same server.
     */
    public static String getServerUrl() {
        return getMobilePlatUrl();
    }

    /**
     * 红包页面地址
     */
    public static final String getRedPacketUrl() {
        return "https://m.insurer.example/mobile-sales/view/redPacket/redPacket.html";
    }

    /**
     * 版本检查服务地址
     */
    public static String getAppVersionUrl() {
        // Plain HTTP on port 6969, unlike the HTTPS addresses above.
        return "http://mobile.insurer.example:6969/mobileserver/appVersion";
    }
}
