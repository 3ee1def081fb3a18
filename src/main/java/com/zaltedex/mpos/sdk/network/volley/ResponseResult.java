/*
 * Carries one server reply whose result flag tells success; setParseFailed and setNetworkFailed
 * both clear that flag and store a message, differing only in which failure they name.
 */
package com.zaltedex.mpos.sdk.network.volley;

/**
 * Reply of the SDK's HTTP servers: {"result", "errorCode", "errorMsg", "data"}.
 */
public class ResponseResult<T> {

    private boolean result;
    private String errorCode;
    private String errorMsg;
    private T data;

    /**
     * Starts with result false and errorCode, errorMsg and data null.
     */
    public ResponseResult() {
    }

    public ResponseResult(boolean result) {
        this.result = result;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * The reply could not be parsed.
     */
    public void setParseFailed(String message) {
        // Only result and errorMsg change, so errorCode and data keep whatever an earlier setter
        // put there.
        this.result = false;
        this.errorMsg = message;
    }

    /**
     * The server could not be reached.
     */
    public void setNetworkFailed(String message) {
        this.result = false;
        this.errorMsg = message;
    }

    @Override
    public String toString() {
        // data is printed through its own toString, so a large payload makes a long string.
        return "ResponseResult [result=" + result + ", errorCode=" + errorCode + ", errorMsg=" + errorMsg
                + ", data=" + data + "]";
    }
}
