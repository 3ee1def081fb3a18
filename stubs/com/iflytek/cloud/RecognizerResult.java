// Stand-in for iFlytek MSC's com.iflytek.cloud.RecognizerResult (the iFlytek SDK is not served).
package com.iflytek.cloud;

public class RecognizerResult {
    private final String mResult;

    public RecognizerResult(String result) {
        mResult = result;
    }

    public String getResultString() {
        return mResult;
    }
}
