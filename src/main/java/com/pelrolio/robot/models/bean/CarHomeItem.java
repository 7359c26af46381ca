/*
 * Park model; DataManager stores it as JSON and reads parkId back.
 */
package com.pelrolio.robot.models.bean;

import com.pelrolio.robot.base.BaseModel;

/**
 * 小区对应的车场
 */
public class CarHomeItem extends BaseModel {

    public String parkId;
}
