/*
 * Empty BaseModel subclass that declares no members.
 */
package com.pelrolio.robot.models.request;

import com.pelrolio.robot.base.BaseModel;

public class PayCashRequest extends BaseModel {
}
