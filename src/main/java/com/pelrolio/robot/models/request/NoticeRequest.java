/*
 * Write-only request body identifying a park, a channel and a user, with setters only and no
 * getters.
 */
package com.pelrolio.robot.models.request;

import com.pelrolio.robot.base.BaseModel;

public class NoticeRequest extends BaseModel {
    private String parkId;
    private String channelId;
    private String userId;

    public void setParkId(String parkId) {
        this.parkId = parkId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
