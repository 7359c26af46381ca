package com.pelrolio.robot.common.gesture;

/**
 * 标记接口：实现它的页面受手势密码保护
 */
public interface ISecurityGesture {
}
