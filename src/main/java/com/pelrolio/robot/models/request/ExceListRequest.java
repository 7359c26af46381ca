/*
 * Request body holding only the park id, set by its setter.
 */
package com.pelrolio.robot.models.request;

import com.pelrolio.robot.base.BaseModel;

public class ExceListRequest extends BaseModel {
    private String parkId;

    public void setParkId(String parkId) {
        this.parkId = parkId;
    }
}
