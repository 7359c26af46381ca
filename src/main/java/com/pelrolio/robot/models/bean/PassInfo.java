/*
 * Channel model read through getters. Only pictureUrl has a setter, so it can be replaced after
 * the object is built.
 */
package com.pelrolio.robot.models.bean;

import com.pelrolio.robot.base.BaseModel;

/**
 * 通道信息
 */
public class PassInfo extends BaseModel {
    private String channelNo;
    private String channelName;
    private String sentryBoxNo;
    /**
     * An int flag rather than a boolean, so it keeps whatever number is sent.
     */
    private int isSimpleEquipment;
    private String permission;
    private String pictureUrl;

    public String getChannelNo() {
        return channelNo;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getSentryBoxNo() {
        return sentryBoxNo;
    }

    public int getIsSimpleEquipment() {
        return isSimpleEquipment;
    }

    public String getPermission() {
        return permission;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
}
