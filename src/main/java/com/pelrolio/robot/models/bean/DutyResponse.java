/*
 * Read-only response with a string duty status; compare it as text, not as a number.
 */
package com.pelrolio.robot.models.bean;

import com.pelrolio.robot.base.BaseModel;

/**
 * 值班状态，"1" 为在岗
 */
public class DutyResponse extends BaseModel {
    private String dutyStatus;

    public String getDutyStatus() {
        return dutyStatus;
    }
}
