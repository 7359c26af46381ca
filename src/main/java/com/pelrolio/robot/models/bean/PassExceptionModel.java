/*
 * Groups plate, park-type, channel, room, picture, lock-state and exception-type values for one
 * vehicle case as independent fields with getters and setters. No accessor computes or validates
 * anything; each only copies a reference or an int in or out. The fields have no access modifier,
 * so code in the same package can read or write them directly without going through the setters.
 * The class extends nothing.
 */
package com.pelrolio.robot.models.bean;

public class PassExceptionModel {



    /**
     * Several String fields share one declaration, and each starts as null like the other String
     * fields below.
     */
    String confirmPlateNum,parkTypeText, pictureName, tempCarMode,carPicture;

    /**
     * An int, so it reads 0 rather than null when never set; parkTypeText and parkTypeTest are
     * separate String fields and are never derived from it.
     */
    int parkType;
    String plateNum;

    String roomNo;
    String tips;
    String parkTypeTest;
    /**
     * channalId and channelId are two distinct fields with their own accessors; setting one leaves
     * the other unchanged, so a caller must fill the one its reader uses.
     */
    String channalId;
    String channelId;
    String robotCallNo;
    String channalName;
    String lockState;
    String exceptionType;//异常类型
    String picturePath;

    public String getExceptionType() {
        return exceptionType;
    }

    public void setExceptionType(String exceptionType) {
        this.exceptionType = exceptionType;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }



    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getConfirmPlateNum() {
        return confirmPlateNum;
    }

    public void setConfirmPlateNum(String confirmPlateNum) {
        this.confirmPlateNum = confirmPlateNum;
    }

    public String getParkTypeText() {
        return parkTypeText;
    }

    public void setParkTypeText(String parkTypeText) {
        this.parkTypeText = parkTypeText;
    }

    public String getPictureName() {
        return pictureName;
    }

    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }

    public int getParkType() {
        return parkType;
    }

    public void setParkType(int parkType) {
        this.parkType = parkType;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public String getTempCarMode() {
        return tempCarMode;
    }

    public void setTempCarMode(String tempCarMode) {
        this.tempCarMode = tempCarMode;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getParkTypeTest() {
        return parkTypeTest;
    }

    public void setParkTypeTest(String parkTypeTest) {
        this.parkTypeTest = parkTypeTest;
    }

    public String getChannalId() {
        return channalId;
    }

    public void setChannalId(String channalId) {
        this.channalId = channalId;
    }

    public String getRobotCallNo() {
        return robotCallNo;
    }

    public void setRobotCallNo(String robotCallNo) {
        this.robotCallNo = robotCallNo;
    }

    public String getChannalName() {
        return channalName;
    }

    public void setChannalName(String channalName) {
        this.channalName = channalName;
    }

    public String getCarPicture() {
        return carPicture;
    }

    public void setCarPicture(String carPicture) {
        this.carPicture = carPicture;
    }

    public String getLockState() {
        return lockState;
    }

    public void setLockState(String lockState) {
        this.lockState = lockState;
    }
}
