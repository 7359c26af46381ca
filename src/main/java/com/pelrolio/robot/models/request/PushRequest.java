/*
 * Write-only request body pairing a park id with a user id.
 */
package com.pelrolio.robot.models.request;

import com.pelrolio.robot.base.BaseModel;

public class PushRequest extends BaseModel {
    private String parkId;
    private String uid;

    public void setParkId(String parkId) {
        this.parkId = parkId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
