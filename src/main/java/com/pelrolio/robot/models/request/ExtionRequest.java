/*
 * Write-only request body naming a park and a channel.
 */
package com.pelrolio.robot.models.request;

import com.pelrolio.robot.base.BaseModel;

public class ExtionRequest extends BaseModel {
    private String parkId;
    private String channelId;

    public void setParkId(String parkId) {
        this.parkId = parkId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
