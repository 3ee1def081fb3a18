/*
 * Receives every outcome of a request, success or failure, as a ResponseResult.
 */
package com.zaltedex.mpos.sdk.network.volley;

/**
 * @Description: 请求返回函数
 */
public interface ResultCallback<T> {
    void onSuccess(ResponseResult<T> response);

    void onFailure(ResponseResult<T> errorResponse);
}
