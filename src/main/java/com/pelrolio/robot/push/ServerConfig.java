/*
 * Mutable settings bean that PushManager reads on each connect and login: host and port for the
 * socket, and deviceid, token and privateKey for the login line and its sign. PushManager keeps
 * this object, so later setter calls affect later connects and logins.
 */
package com.pelrolio.robot.push;

/**
 * 长连接服务器配置
 */
public class ServerConfig {
    private String hostName;
    private int port;
    private String deviceid;
    private String token;
    /**
     * Never sent on its own; it is only appended to the text that is hashed for the sign.
     */
    private String privateKey;

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }
}
