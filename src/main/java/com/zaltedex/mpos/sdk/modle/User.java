/*
 * Holds the fields a login returns for an administrator or an operator, and derives the account,
 * display name and admin flag from roleType. Each accessor compares roleType with the role string
 * of UserEnum.ADMIN first, then UserEnum.OPERATOR; any other value yields an empty account, an
 * empty name and a false admin flag.
 */
package com.zaltedex.mpos.sdk.modle;

import com.zaltedex.mpos.sdk.enums.UserEnum;

/**
 * 代表登录后返回的管理员或操作员实体
 */
public class User<T> extends BaseModel {
    private static final long serialVersionUID = 1L;
    public String authId; // 设备绑定时返回的ID
    public String loginName; // 管理员账号
    public String merchantId; // 商户id
    public String terminalStatus; // 设备状态
    public String deviceId; // 设备ID
    public String deviceModel; // 设备型号
    public String operatorAccount;// 操作员账号
    public String terminalId; // 终端号
    public String salesType; // 注册类型
    public boolean forceElceSign; // 电子签名配置
    public String posMerchantId; // 聚合付商户号
    public Parameters parameters; // 商户的配置情况
    /**
     * Defaults to an empty string, so the accessors return empty results until a role is set; a
     * null role also falls through, because equals is called on the enum's role and not on this
     * field.
     */
    public String roleType = ""; // 角色类型，管理员或操作员
    public String adminName = ""; // 管理员姓名
    public String operatorName = ""; // 操作员姓名
    public String merchantName; // 商户名称
    public String storeName; // 门店名称

    public String getAccount() {
        if (UserEnum.ADMIN.getRole().equals(this.roleType)) {
            return this.loginName;
        } else if (UserEnum.OPERATOR.getRole().equals(this.roleType)) {
            return this.operatorAccount;
        }
        return "";
    }

    public String getUserName() {
        if (UserEnum.ADMIN.getRole().equals(this.roleType)) {
            return this.adminName;
        } else if (UserEnum.OPERATOR.getRole().equals(this.roleType)) {
            return this.operatorName;
        }
        return "";
    }

    public boolean isAdmin() {
        if (UserEnum.ADMIN.getRole().equals(this.roleType)) {
            return true;
        }
        return false;
    }

    public static final class Parameters {
        public String key;
        public String value;
        public String type;
    }

}
