/*
 * Read-only response model carrying one returnCode string set by deserialization.
 */
package com.pelrolio.robot.models.bean;

import com.pelrolio.robot.base.BaseModel;

public class CodeResponse extends BaseModel {
    private String returnCode;

    public String getReturnCode() {
        return returnCode;
    }
}
