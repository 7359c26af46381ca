/*
 * Device state model whose public status field is read directly.
 */
package com.pelrolio.robot.models.bean;

import com.pelrolio.robot.base.BaseModel;

public class DeviceBean extends BaseModel {
    public int deviceStatus; //1起杆中，2降杆中，3一直抬杆状态
}
