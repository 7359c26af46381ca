/*
 * Read-only unit model; DataManager.getUnitId turns a null id into an empty string.
 */
package com.pelrolio.robot.models.bean;

import com.pelrolio.robot.base.BaseModel;

/**
 * 小区
 */
public class UnitModel extends BaseModel {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
