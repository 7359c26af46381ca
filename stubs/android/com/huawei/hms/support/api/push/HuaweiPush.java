/*
 * Stand-in for Huawei HMS (com.huawei.hms), whose service is not rebuilt here: only the members the
 * login page uses. A client never connects; connect() reports onConnectionFailed.
 */
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

public class HuaweiPush {
    public static final Object PUSH_API = new Object();

    public static class HuaweiPushApi {
        /** 未连接 HMS，没有 token 结果 */
        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            return new PendingResult<TokenResult>(null);
        }
    }
}
