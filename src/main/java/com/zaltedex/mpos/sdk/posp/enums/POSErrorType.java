package com.zaltedex.mpos.sdk.posp.enums;

import com.zaltedex.mpos.sdk.utils.StringUtil2;

/**
 * 报文应答码
 */
public enum POSErrorType {

    //    0 Approved, completed successfully 承兑或交易成功
    SUCCESS("00", "承兑或交易成功"),
    //    1 Refer to card issuer 查发卡方
    WATCH_ISSUED_ORG("01", "查发卡方"),
    //    02	Refer to card issuer’s special conditions 查发卡方的特殊条件
    WATCH_ISSUED_CONDITION("02", "查发卡方的特殊条件"),
    //    03	Invalid merchant 无效商户
    INVALID_DEALER("03", "无效商户"),
    //    04	Pick-up card (no fraud) 没收卡
    CONFISCATE_CARD("04", "没收卡"),
    //    05	Do not honor 不予承兑
    DECLINE("05", "不予承兑"),
    //    06	Error 出错
    ERROR("06", "出错"),
    //    07	Pick-up card, special condition (fraud account for fraud pick-up) 特殊条件下没收卡
    SP_CONDITION_PICKUP("07", "特殊条件下没收卡"),
    //    09	Request in progress 请求正在处理中
    REQ_IN_PROGRESS("09", "请求正在处理中"),
    //    12	Invalid transaction 无效交易
    INVALID_TRANS("12", "无效交易"),
    //    13	Invalid amount 无效金额
    INVALID_MONEY("13", "无效金额"),
    //    14	Invalid account number 无效卡号
    INVALID_CARD_NO("14", "无效卡号"),
    //    15	No such issuer 无此发卡方
    NO_ISSUED_ORG("15", "无此发卡方"),
    //    19	Re-enter transaction 重新送入交易
    RE_ENTER_DEAL("19", "重新送入交易"),
    //    20	Invalid response 无效应答
    INVALID_RESPONSE("20", "无效应答"),
    //    21	No action taken 不作任何处理
    NO_ACTION("21", "不作任何处理"),
    //    22	Suspected malfunction 怀疑操作有误
    SUSPECTED_MALFUNCTION("22", "怀疑操作有误"),
    //    23	Unacceptable transaction fee 不可接受的交易费
    UNACCEPTABLE_TRANSACTION("23", "不可接受的交易费"),
    //    25	Unable to locate record on file 未找到原交易，请确认刷卡是否为原交易卡
    UNABLE_LOCATION_FILE("25", "未找到原交易，请确认刷卡是否为原交易卡"),
    //    30	Format error 格式错误
    FORMAT_ERR("30", "格式错误"),
    //    31	Bank not supported by switch 交换中心不支持的银行
    BANK_NOT_SWITCH("31", "交换中心不支持的银行"),
    //    33	Expired card – pick up 过期的卡（没收卡）
    EXPIRED_CARD("33", "过期的卡（没收卡）"),
    //    34	Suspected fraud – pick up 有作弊嫌疑（没收卡）
    PRAUD_CARD("34", "有作弊嫌疑（没收卡）"),
    //    35	Contact acquirer, pick up 受卡方与安全保密部门联系（没收卡）
    CARD_ACCEPTOR_CONTACT("35", "受卡方与安全保密部门联系（没收卡）"),
    //    36	Restricted card – pick up 受限制的卡（没收卡）
    RESTRICTED_CARD("36", "受限制的卡（没收卡）"),
    //    37	Call acquirer security – pick up 受卡方呼受理方安全保密部门（没收卡）
    CARD_ACCEPTOR_CALL("37", "受卡方呼受理方安全保密部门（没收卡）"),
    //    38	Allowable PIN tries exceeded 超过允许的PIN试输入（没收卡）
    ALLOWED_PIN_RETRIES("38", "超过允许的PIN试输入（没收卡）"),
    //    39	No credit account 无此信用卡账户
    NO_CREDIT_CARD("39", "无此信用卡账户"),
    //    40	Requested function not supported 请求的功能尚不支持
    NOT_SUPPORT_FUNCTION("40", "请求的功能尚不支持"),
    //    41	Lost card – pick up 挂失卡（没收卡）
    LOST_CARD("41", "挂失卡（没收卡）"),
    //    42	No universal account 无此账户
    NO_UNIVERSAL_ACCOUNT("42", "无此账户"),
    //    43	Stolen card, pick up 被窃卡（没收卡）
    STOLEN_CARD("43", "被窃卡（没收卡）"),
    //    44	No investment account 无此投资账户
    NO_INVESTMENT_ACCOUNT("44", "无此投资账户"),
    //    51	Insufficient funds 无足够的存款
    NO_SUFFICIENT_FUND("51", "无足够的存款"),
    //    52	No chequing account 无此支票账户
    NO_CHEQUING_ACCOUNT("52", "无此支票账户"),
    //    53	No savings account 无此储蓄卡账户
    NO_SAVING_ACCOUNT("53", "无此储蓄卡账户"),
    //    54	Expired card 过期的卡
    EXPIRED_CARD2("54", "过期的卡"),
    //    55	Incorrect personal identification number 不正确的密码
    INCORRECTED_PERSONAL_ID("55", "不正确的密码"),
    //    56	No card record 无此卡记录
    NO_CARD_RECORD("56", "无此卡记录"),
    //    57	Transaction not permitted to cardholder 不允许持卡人进行的交易
    TRANSACTION_NOT_PERMITTED("57", "不允许持卡人进行的交易"),
    //    58	Transaction not permitted to terminal 不允许终端进行的交易
    TRAMSACTION_NOT_PERMITTED_TERMINAL("58", "不允许终端进行的交易"),
    //    59	Suspected fraud, decline 有作弊嫌疑
    SUSPECTED_FRAUD_DECLINE("59", "有作弊嫌疑"),
    //    60	Card acceptor contact acquirer 受卡方与安全保密部门联系
    CARD_ACCEPTOR("60", "受卡方与安全保密部门联系"),
    //    61	Exceeds withdrawal amount limits 超出取款金额限制
    EXCEEDS_WITHDRAWAL_AMOUNT("61", "超出取款金额限制"),
    //    62	Restricted card, decline 受限制的卡
    RESTRICTED_CARD_DECLINE("62", "受限制的卡"),
    //    63	Security violation; MAC decline 违反安全保密规定
    SECURITY_VIOLATION("63", "违反安全保密规定"),
    //    64	Original amount incorrect 原始金额不正确
    ORIGINAL_AMOUNT_INCORRECT("64", "原始金额不正确"),
    //    65	Exceeds withdrawal frequency limit 超出取款次数限制
    EXCEEDS_WITHDRAWAL_LIMITED_DECLINE("65", "超出取款次数限制"),
    //    66	Card acceptor calls acquirer’s security department 受卡方呼受理方安全保密部门
    CARD_ACCEPTOR_DECLINE("66", "受卡方呼受理方安全保密部门"),
    //    67	Pick up card at ATM（必须要拿回卡）捕捉（没收卡）
    CARD_PICK_UP_DECLINE("67", "捕捉（没收卡）"),
    //    68	Response received too late 收到的回答太迟
    RESPONSE_RECEIVED_TOO_LATE("68", "收到的回答太迟"),
    //    75	Allowed PIN tries exceeded 允许的输入PIN次数超限
    ALLOWED_PIN_INPUT_LIMITED("75", "允许的输入PIN次数超限"),
    //    90	Cutoff is in progress 日期切换正在处理
    CUTOFF_IN_PROCESS("90", "日期切换正在处理"),
    //    91	Issuer or switch is inoperative 发卡方或交换中心不能操作
    ISSUER_OR_SWITCH("91", "发卡方或交换中心不能操作"),
    //    92	Financial institution or intermediate network facility cannot be found for routing
    //    金融机构或中间网络设施找不到或无法达到
    FINAL_INSTITUTION_UNREACHABLE("92", "金融机构或中间网络设施找不到或无法达到"),
    //    93	Transaction cannot be completed – violation of law. 交易违法、不能完成
    LAWS_VIOLATION("93", "交易违法、不能完成"),
    //    94	Duplicate transmission 重复交易
    DUPLCATION_TRANSACTION("94", "重复交易"),
    //    95	Reconcile error 调节控制错
    RECONCILE_ERROR("95", "调节控制错"),
    //    96	System malfunction 系统异常、失效
    SYSTEM_MALFUNCION("96", "系统异常、失效"),
    //    97	Terminal Id not found ATM/POS终端号找不到
    INVALID_ATM_POS("97", "ATM/POS终端号找不到"),
    //    98	MAC error; retry allowed 交换中心收不到发卡方应答
    SW_CANNT_REPLY("98", "交换中心收不到发卡方应答"),
    //    99	PIN block format error 密码格式错
    PIN_BLOCK_ERR("99", "密码格式错"),
    //	  A0	MAC verify error；return to host 怀疑MAC密钥失步
    MAC_FAIL("A0","MAC鉴别失败"),
    //	  A1 	balance failed 结算不平
    BALANCE_FAIL("A1","结算不平"),
    //    1001  处理联机交易结果失败
    IC_ONLINE_RESULT_PROC_FAIL("1001", "IC联机交易结果处理失败");


    /**
     * Codes are matched as strings, so "05" and "5" are different. They are mostly two characters,
     * with "A0"/"A1" alphanumeric and "1001" four digits.
     */
    private final String code;
    private final String message;

    POSErrorType(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public final String getCode() {
        return code;
    }

    public final String getMessage() {
        return message;
    }

    /**
     * Returns null both for blank input and for a code with no entry. Callers must handle null
     * rather than expect a default such as ERROR.
     */
    public static POSErrorType getByCode(String code) {
        if (StringUtil2.isNotBlank(code)) {
            POSErrorType[] values = values();
            for (POSErrorType value : values) {
                // The comparison is exact and case-sensitive, so "a0" does not resolve to
                // MAC_FAIL.
                if (value.getCode().equals(code)) {
                    return value;
                }
            }
        }
        return null;
    }
}
