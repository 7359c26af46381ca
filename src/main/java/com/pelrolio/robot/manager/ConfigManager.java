package com.pelrolio.robot.manager;

/**
 * 配置管理，注入到 WebviewActivity 和 MessageReceiver，目前没有配置项被使用
 */
public class ConfigManager {
}
