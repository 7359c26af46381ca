/*
 * A BaseModel with no fields of its own, so it serializes empty.
 */
package com.pelrolio.robot.models.bean;

import com.pelrolio.robot.base.BaseModel;

public class PayRequest extends BaseModel {
}
