/*
 * Stand-in for Huawei HMS (com.huawei.hms), whose service is not rebuilt here: only the members the
 * login page uses. A client never connects; connect() reports onConnectionFailed.
 */
package com.huawei.hms.support.api.push;

public class TokenResult {
    private TokenRes mTokenRes;

    public TokenRes getTokenRes() {
        return mTokenRes;
    }

    public static class TokenRes {
        private int mRetCode;

        public int getRetCode() {
            return mRetCode;
        }
    }
}
