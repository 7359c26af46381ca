package com.pelrolio.robot.base;

/**
 * 标题栏类型，CommunityActivity 与 CommunityFragment 共用
 */
public interface ActionBarOwner {
    enum ActionBarType {
        NONE, DEFAULT
    }
}
