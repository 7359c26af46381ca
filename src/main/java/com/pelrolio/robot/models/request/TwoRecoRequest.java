/*
 * Holds a channel id, a park id and an invocation method for a request built on BaseModel; all
 * three are private, start as null and are reached only through the accessors, with no defaults
 * set.
 */
package com.pelrolio.robot.models.request;

import com.pelrolio.robot.base.BaseModel;

public class TwoRecoRequest extends BaseModel {

    private String channelId;
    private String invocationMethod;
    private String parkId;

    public String getParkId() {
        return parkId;
    }

    public void setParkId(String parkId) {
        this.parkId = parkId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getInvocationMethod() {
        return invocationMethod;
    }

    public void setInvocationMethod(String invocationMethod) {
        this.invocationMethod = invocationMethod;
    }
}
