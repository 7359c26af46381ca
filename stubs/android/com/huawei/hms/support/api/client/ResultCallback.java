/*
 * Stand-in for Huawei HMS (com.huawei.hms), whose service is not rebuilt here: only the members the
 * login page uses. A client never connects; connect() reports onConnectionFailed.
 */
package com.huawei.hms.support.api.client;

public interface ResultCallback<T> {
    void onResult(T result);
}
