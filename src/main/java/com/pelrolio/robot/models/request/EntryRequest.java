/*
 * Gathers the values describing one vehicle record at a channel on top of BaseModel: plate
 * readings, park and car types, colour, enter time, operator, picture, room, team and park ids.
 * The no-argument constructor fills three fields with fixed defaults and leaves the rest null, so
 * a caller only sets what differs. Every other member is a getter or setter that stores or returns
 * its field unchanged, with no checks.
 */
package com.pelrolio.robot.models.request;

import com.pelrolio.robot.base.BaseModel;

public class EntryRequest extends BaseModel {

    String channelId;
    String plateNum;
    /**
     * updatePlateNum is separate from plateNum; this class never copies one into the other.
     */
    String updatePlateNum;
    /**
     * Held as a String like the other numeric-looking values here, so any number must be turned
     * into text before it is set.
     */
    String reliability;
    String parkType;
    String carType;
    String   carColor;
    String   enterTime;
    String   enterOperatorId;
    String   plateType;
    String   pictureName;
    String   roomNo;
    String   isOffline;
    String   parkFlag;
    String isHandInputPlate;
    /**
     * plate and plateNum are two independent fields with their own accessors; nothing here keeps
     * them in step, so a reader of one sees nothing written to the other.
     */
    String plate;
    String parkId;

    String teamId;
    String openType;

    /**
     * Pre-sets enterOperatorId to "robot" and both isOffline and openType to "0"; setters can
     * overwrite them afterwards. ExitRequest's constructor sets none of these three, so its
     * isOffline and openType stay null until set.
     */
    public EntryRequest() {
        this.enterOperatorId = "robot";
        this.isOffline = "0";
        this.openType = "0";
    }



    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public String getUpdatePlateNum() {
        return updatePlateNum;
    }

    public void setUpdatePlateNum(String updatePlateNum) {
        this.updatePlateNum = updatePlateNum;
    }

    public String getReliability() {
        return reliability;
    }

    public void setReliability(String reliability) {
        this.reliability = reliability;
    }

    public String getParkType() {
        return parkType;
    }

    public void setParkType(String parkType) {
        this.parkType = parkType;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public String getEnterTime() {
        return enterTime;
    }

    public void setEnterTime(String enterTime) {
        this.enterTime = enterTime;
    }

    public String getEnterOperatorId() {
        return enterOperatorId;
    }

    public void setEnterOperatorId(String enterOperatorId) {
        this.enterOperatorId = enterOperatorId;
    }

    public String getParkFlag() {
        return parkFlag;
    }

    public void setParkFlag(String parkFlag) {
        this.parkFlag = parkFlag;
    }

    public String getIsHandInputPlate() {
        return isHandInputPlate;
    }

    public void setIsHandInputPlate(String isHandInputPlate) {
        this.isHandInputPlate = isHandInputPlate;
    }

    public String getPlateType() {
        return plateType;
    }

    public void setPlateType(String plateType) {
        this.plateType = plateType;
    }

    public String getPictureName() {
        return pictureName;
    }

    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    public String getIsOffline() {
        return isOffline;
    }

    public void setIsOffline(String isOffline) {
        this.isOffline = isOffline;
    }



    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public String getParkId() {
        return parkId;
    }

    public void setParkId(String parkId) {
        this.parkId = parkId;
    }
}
