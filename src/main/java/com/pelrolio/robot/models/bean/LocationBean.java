/*
 * Immutable city record: all three strings are set once through the constructor and afterwards
 * only exposed through getters.
 */
package com.pelrolio.robot.models.bean;

import com.pelrolio.robot.base.BaseModel;

/**
 * 城市：id 为拼音
 */
public class LocationBean extends BaseModel {
    private String id;
    private String cityName;
    private String cityCode;

    /**
     * No argument is checked, so null values are stored as given.
     */
    public LocationBean(String id, String cityName, String cityCode) {
        this.id = id;
        this.cityName = cityName;
        this.cityCode = cityCode;
    }

    public String getId() {
        return id;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return cityCode;
    }
}
