/*
 * Model type with no members beyond those inherited from BaseModel.
 */
package com.pelrolio.robot.models.bean;

import com.pelrolio.robot.base.BaseModel;

public class ParkDetail extends BaseModel {
}
