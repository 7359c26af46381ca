/*
 * Read-only details for the long connection (host URL, port, user name, token and private key),
 * filled by deserialization.
 */
package com.pelrolio.robot.models.bean;

import com.pelrolio.robot.base.BaseModel;

/**
 * 长连接服务器信息
 */
public class PushResponse extends BaseModel {
    private String pushUrl;
    /**
     * An int, so a missing value reads as 0.
     */
    private int port;
    private String uname;
    private String token;
    private String privateKey;

    public String getPushUrl() {
        return pushUrl;
    }

    public int getPort() {
        return port;
    }

    public String getUname() {
        return uname;
    }

    public String getToken() {
        return token;
    }

    public String getPrivateKey() {
        return privateKey;
    }
}
