/*
 * Read-only exception record filled by deserialization; time is kept as the raw string the server
 * sends, not parsed.
 */
package com.pelrolio.robot.models.bean;

import com.pelrolio.robot.base.BaseModel;

/**
 * 放行异常/报警记录
 */
public class PassExcResponse extends BaseModel {
    private String channelName;
    private String plateNum;
    private String content;
    private String time;

    public String getChannelName() {
        return channelName;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
