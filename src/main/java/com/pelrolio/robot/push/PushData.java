/*
 * One pushed message: msgId and action are fixed at construction, while readTime and executeTime
 * stay null until set.
 */
package com.pelrolio.robot.push;

import java.sql.Timestamp;

/**
 * 长连接推送的一条消息，action 为 PushModel 的 JSON
 */
public class PushData {
    private String msgId;
    private String action;
    private Timestamp readTime;
    private Timestamp executeTime;

    /**
     * No argument is checked, so a null id or action is stored as given.
     */
    public PushData(String msgId, String action) {
        this.msgId = msgId;
        this.action = action;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getAction() {
        return action;
    }

    public Timestamp getReadTime() {
        return readTime;
    }

    public void setReadTime(Timestamp readTime) {
        this.readTime = readTime;
    }

    public Timestamp getExecuteTime() {
        return executeTime;
    }

    public void setExecuteTime(Timestamp executeTime) {
        this.executeTime = executeTime;
    }
}
