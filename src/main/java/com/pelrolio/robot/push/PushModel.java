/*
 * Serializable so that a push action can travel as an Intent extra; CallListActivity and
 * VipMsgActivity read it back with getSerializableExtra. The fields have getters only.
 */
package com.pelrolio.robot.push;

import java.io.Serializable;

/**
 * 推送内容（PushData 的 action）
 */
public class PushModel implements Serializable {
    private String typeC;
    private String alarmStatus;
    private String channelId;
    private String deviceType;
    private String alarmType;
    private String content;
    /** 来电请求（8010）的通道名和岗亭号 */
    private String channelName;
    private String sentryBoxNo;

    public String getTypeC() {
        return typeC;
    }

    public String getAlarmStatus() {
        return alarmStatus;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public String getContent() {
        return content;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getSentryBoxNo() {
        return sentryBoxNo;
    }

    @Override
    public String toString() {
        // Leaves out channelName and sentryBoxNo.
        return "PushModel{typeC=" + typeC + ", alarmStatus=" + alarmStatus + ", channelId=" + channelId
                + ", deviceType=" + deviceType + ", alarmType=" + alarmType + ", content=" + content + "}";
    }
}
