/*
 * Write-only request body: fields are set through setters and only read back when the object is
 * serialized, and userStatus is a string code, not a number.
 */
package com.pelrolio.robot.models.request;

import com.pelrolio.robot.base.BaseModel;

/**
 * 保安通话状态（uploadCallState）和一对多呼叫应答（answerToCall）的请求体。
 * userStatus："0" 空闲/挂断，"2" 通话中。
 */
public class CallState extends BaseModel {
    private String parkId;
    private String channelId;
    private String userId;
    private String userStatus;

    public void setParkId(String parkId) {
        this.parkId = parkId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }
}
