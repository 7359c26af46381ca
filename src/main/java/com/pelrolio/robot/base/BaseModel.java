package com.pelrolio.robot.base;

import java.io.Serializable;

/**
 * 数据模型基类，可在 Intent / Request 中传递
 */
public class BaseModel implements Serializable {
}
