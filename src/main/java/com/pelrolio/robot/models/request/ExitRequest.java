/*
 * Gathers the values for one outgoing vehicle record on top of BaseModel: out channel number,
 * plate, time and picture name, park and region ids, operator, type codes, colour and team. Only
 * the constructor does any work, pre-setting lockcarOuttype to "1"; every other member is an
 * accessor that stores or returns a field as it is. Unlike EntryRequest, openType and isOffline
 * get no defaults here and stay null until set.
 */
package com.pelrolio.robot.models.request;

import com.pelrolio.robot.base.BaseModel;

public class ExitRequest extends BaseModel {

    /**
     * Some fields are private and others have no modifier, so code in this package can read or
     * write the latter directly while the private ones are reached only through their accessors.
     */
    private String outChannelNo;
    private String outPlateCn;

    String  parkType;
    String  carType;
    String  plateType;
    String  parkFlag;
    String  regionId;
    String  updatePlateNum;
    String  reliability;
   /**
    * The only field given a value at construction; a caller wanting another value must call
    * setLockcarOuttype after creating the object.
    */
   String lockcarOuttype;

    private String carColor;
    String openType;
    String isOffline;

    /**
     * Stored as plain text with no format check, so the caller decides the layout; AllowRequest,
     * by contrast, formats its own dateTime when built.
     */
    private String outTime;
    private String outPictureName;
    String  parkId;
    String  outOperatorId;
    /**
     * Has accessors but no default and no link to any other field; it stays null if never set.
     */
    String  unusualType;
    String teamId;

    public ExitRequest() {
        this.lockcarOuttype = "1";
    }

    public String getOutOperatorId() {
        return outOperatorId;
    }

    public void setOutOperatorId(String outOperatorId) {
        this.outOperatorId = outOperatorId;
    }

    public String getUnusualType() {
        return unusualType;
    }

    public void setUnusualType(String unusualType) {
        this.unusualType = unusualType;
    }

    public String getParkId() {
        return parkId;
    }

    public void setParkId(String parkId) {
        this.parkId = parkId;
    }

    public String getOutPlateCn() {
        return outPlateCn;
    }

    public void setOutPlateCn(String outPlateCn) {
        this.outPlateCn = outPlateCn;
    }

    public String getOutChannelNo() {
        return outChannelNo;
    }

    public void setOutChannelNo(String outChannelNo) {
        this.outChannelNo = outChannelNo;
    }

    public String getParkFlag() {
        return parkFlag;
    }

    public void setParkFlag(String parkFlag) {
        this.parkFlag = parkFlag;
    }

    public String getOutTime() {
        return outTime;
    }

    public void setOutTime(String outTime) {
        this.outTime = outTime;
    }

    public String getOutPictureName() {
        return outPictureName;
    }

    public void setOutPictureName(String outPictureName) {
        this.outPictureName = outPictureName;
    }



    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }


    public String getLockcarOuttype() {
        return lockcarOuttype;
    }

    public void setLockcarOuttype(String lockcarOuttype) {
        this.lockcarOuttype = lockcarOuttype;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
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


    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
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

    public String getPlateType() {
        return plateType;
    }

    public void setPlateType(String plateType) {
        this.plateType = plateType;
    }

    public String getIsOffline() {
        return isOffline;
    }

    public void setIsOffline(String isOffline) {
        this.isOffline = isOffline;
    }


}
