/*
 * Holds a picture name, a park id and related strings, several paired with a Des-suffixed
 * companion field, plus a history time and a boolean flag. It extends nothing, and no member
 * converts or links the paired fields, so a caller must fill each one itself. All fields are
 * private and reached only through the accessors.
 */
package com.pelrolio.robot.models.request;

public class PlateImg {

    /**
     * A boolean, so it starts false; its getter is isGetToken, following the JavaBean naming rule
     * for boolean properties.
     */
    private boolean getToken;
    private String pictureName;
    private String parkId;
    private String parkIdDes;
    private String pictureNameDes;
    private String pictureFileStr;
    private String pictureFileStrDes;
    /**
     * Despite the name this is a String, not a byte array; whatever the caller stores is returned
     * unchanged.
     */
    private String pictureByteArrDes;
    /**
     * Kept as free text with no format enforced here.
     */
    private String historyTime;

    public String getParkId() {
        return parkId;
    }

    public void setParkId(String parkId) {
        this.parkId = parkId;
    }

    public String getParkIdDes() {
        return parkIdDes;
    }

    public void setParkIdDes(String parkIdDes) {
        this.parkIdDes = parkIdDes;
    }


    public String getPictureName() {
        return pictureName;
    }

    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }

    public String getPictureNameDes() {
        return pictureNameDes;
    }

    public void setPictureNameDes(String pictureNameDes) {
        this.pictureNameDes = pictureNameDes;
    }

    public String getPictureFileStr() {
        return pictureFileStr;
    }

    public void setPictureFileStr(String pictureFileStr) {
        this.pictureFileStr = pictureFileStr;
    }

    public String getPictureFileStrDes() {
        return pictureFileStrDes;
    }

    public void setPictureFileStrDes(String pictureFileStrDes) {
        this.pictureFileStrDes = pictureFileStrDes;
    }

    public String getPictureByteArrDes() {
        return pictureByteArrDes;
    }

    public void setPictureByteArrDes(String pictureByteArrDes) {
        this.pictureByteArrDes = pictureByteArrDes;
    }

    public String getHistoryTime() {
        return historyTime;
    }

    public void setHistoryTime(String historyTime) {
        this.historyTime = historyTime;
    }

    public boolean isGetToken() {
        return getToken;
    }

    public void setGetToken(boolean getToken) {
        this.getToken = getToken;
    }
}
