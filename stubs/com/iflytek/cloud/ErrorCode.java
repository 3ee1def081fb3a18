// Stand-in for iFlytek MSC's com.iflytek.cloud.ErrorCode (the iFlytek SDK is not served): the one
// code the project reads.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int ERROR_ENGINE_INIT_FAIL = 21003;
}
