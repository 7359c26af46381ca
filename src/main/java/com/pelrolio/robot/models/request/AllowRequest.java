/*
 * Collects the parameters for a request built on BaseRequest: plate numbers, park and channel ids,
 * operator, free-type code and name, car details and picture name. Two fields come pre-filled,
 * dateTime and invocationMethod, and every other field stays null until its setter runs. Callers
 * fill the instance through setters and read it back through getters; no method checks or combines
 * values.
 */
package com.pelrolio.robot.models.request;

import com.oeasy.lib.helper.TimeUtils;
import com.pelrolio.robot.network.http.BaseRequest;

public class AllowRequest extends BaseRequest {
    String accessType;

    String channelId;
    /**
     * The field initializer runs once per instance, so this holds what TimeUtils.getTime returned
     * for the pattern yyyy-MM-dd HH:mm:ss.SSS when the object was constructed, not when it is
     * later used; setDateTime replaces it.
     */
    String dateTime = TimeUtils.getTime("yyyy-MM-dd HH:mm:ss.SSS");
    String isOffline;
    String carColor;
    String operatorName;
    String operatorId;
    String exceptionType;
    /**
     * Capitalised unlike the other fields; its accessors are getMatchType and setMatchType, and
     * the setter can assign it without this because the parameter name differs in case.
     */
    String MatchType;
    String pictureName;
    /**
     * Starts as "1" for every new instance; CloseGateRequest has a field of the same name with no
     * default.
     */
    String invocationMethod = "1";


    String plateNum;
    String parkId;
    String roomNo;
    String confirmPlateNum;
    /**
     * Kept as a String here while FreeTypeInfo stores the code as an int, so a caller copying
     * between them must convert, for example 3 becomes "3".
     */
    String freeType;
    String freeTypeName;
    String carType;

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getFreeTypeName() {
        return freeTypeName;
    }

    public void setFreeTypeName(String freeTypeName) {
        this.freeTypeName = freeTypeName;
    }

    public String getFreeType() {
        return freeType;
    }

    public void setFreeType(String freeType) {
        this.freeType = freeType;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }



    public String getConfirmPlateNum() {
        return confirmPlateNum;
    }

    public void setConfirmPlateNum(String confirmPlateNum) {
        this.confirmPlateNum = confirmPlateNum;
    }



    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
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

    public String getAccessType() {
        return accessType;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getIsOffline() {
        return isOffline;
    }

    public void setIsOffline(String isOffline) {
        this.isOffline = isOffline;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getExceptionType() {
        return exceptionType;
    }

    public void setExceptionType(String exceptionType) {
        this.exceptionType = exceptionType;
    }

    public String getMatchType() {
        return MatchType;
    }

    public void setMatchType(String matchType) {
        MatchType = matchType;
    }

    public String getPictureName() {
        return pictureName;
    }

    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }

    public String getInvocationMethod() {
        return invocationMethod;
    }

    public void setInvocationMethod(String invocationMethod) {
        this.invocationMethod = invocationMethod;
    }
}
