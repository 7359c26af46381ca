/*
 * Write-only body with three setters and no getters, so its content is only read when serialized.
 */
package com.pelrolio.robot.models.request;

import com.pelrolio.robot.base.BaseModel;

/**
 * 车牌图片上传（uploadPlateImage）的请求体：图片以 Base64 文本上传到车场。
 */
public class UploadRequest extends BaseModel {
    private String pictureName;
    private String parkId;
    /**
     * Holds the whole encoded image as one string.
     */
    private String pictureFileStr;

    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }

    public void setParkId(String parkId) {
        this.parkId = parkId;
    }

    public void setPictureFileStr(String pictureFileStr) {
        this.pictureFileStr = pictureFileStr;
    }
}
