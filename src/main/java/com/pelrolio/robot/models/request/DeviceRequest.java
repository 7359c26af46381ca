/*
 * Write-only request body for one device query, identified by park, channel and device type
 * strings; it has no getters.
 */
package com.pelrolio.robot.models.request;

import com.pelrolio.robot.base.BaseModel;

public class DeviceRequest extends BaseModel {
    private String parkId;
    private String channelId;
    private String deviceType;

    public void setParkId(String parkId) {
        this.parkId = parkId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
