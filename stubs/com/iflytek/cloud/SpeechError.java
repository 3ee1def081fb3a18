// Stand-in for iFlytek MSC's com.iflytek.cloud.SpeechError (the iFlytek SDK is not served).
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int mCode;

    public SpeechError(int code, String description) {
        super(description);
        mCode = code;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + " (error code: " + mCode + ")" : getMessage();
    }
}
