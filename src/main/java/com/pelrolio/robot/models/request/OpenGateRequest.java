/*
 * Gate-opening command body. Unlike the other request types it extends BaseRequest. All nine
 * fields are package-private strings set through setters, including flag-like values such as
 * isOffline and openGateType, which are sent as text rather than booleans or numbers.
 */
package com.pelrolio.robot.models.request;

import com.pelrolio.robot.network.http.BaseRequest;

/**
 * 开闸指令
 */
public class OpenGateRequest extends BaseRequest {
    String plateNum;
    String parkId;
    String channelId;
    String accessType;
    /**
     * A preformatted string; no format is applied here.
     */
    String dateTime;
    String isOffline;
    String openGateType;
    String invocationMethod;
    String operatorId;

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public void setParkId(String parkId) {
        this.parkId = parkId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setIsOffline(String isOffline) {
        this.isOffline = isOffline;
    }

    public void setOpenGateType(String openGateType) {
        this.openGateType = openGateType;
    }

    public void setInvocationMethod(String invocationMethod) {
        this.invocationMethod = invocationMethod;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }
}
