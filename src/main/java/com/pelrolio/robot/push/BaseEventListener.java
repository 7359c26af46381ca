/*
 * Single-method callback that receives each long-connection message as an untyped object.
 */
package com.pelrolio.robot.push;

/**
 * 长连接消息监听，在读线程回调
 */
public interface BaseEventListener {
    void onMessageReceived(Object message);
}
