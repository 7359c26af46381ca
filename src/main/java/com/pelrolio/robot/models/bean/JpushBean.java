/*
 * Read-only push extras. MyNotificationManager puts typeB in the tap broadcast when it is
 * non-empty, otherwise typeC, and adds the id.
 */
package com.pelrolio.robot.models.bean;

import com.pelrolio.robot.base.BaseModel;

/**
 * 极光推送的附加字段（EXTRA_EXTRA 的 JSON）
 */
public class JpushBean extends BaseModel {
    private String typeB;
    private String typeC;
    private String id;
    public String title;

    public String getTypeB() {
        return typeB;
    }

    public String getTypeC() {
        return typeC;
    }

    public String getId() {
        return id;
    }
}
