/*
 * Stand-in for Huawei HMS (com.huawei.hms), whose service is not rebuilt here: only the members the
 * login page uses. A client never connects; connect() reports onConnectionFailed.
 */
package com.huawei.hms.api;

public class ConnectionResult {
    /** HMS 服务不存在 */
    public static final int SERVICE_MISSING = 1;
    private int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
