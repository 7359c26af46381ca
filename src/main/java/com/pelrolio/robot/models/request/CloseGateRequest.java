/*
 * Holds the operator, channel and park ids plus an invocation-method value for a request built on
 * BaseRequest; all four start as null and are set and read through plain accessors.
 */
package com.pelrolio.robot.models.request;

import com.pelrolio.robot.network.http.BaseRequest;

public class CloseGateRequest extends BaseRequest {
    String operatorId;
    String channelId;
    String parkId;
    /**
     * Has no default, unlike AllowRequest, which pre-sets its invocationMethod to "1".
     */
    String invocationMethod;

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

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
