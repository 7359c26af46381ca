/*
 * Read-only model holding a single picture URL string, filled by deserialization.
 */
package com.pelrolio.robot.models.bean;

import com.pelrolio.robot.base.BaseModel;

/**
 * 通道当前图片
 */
public class CurPictureItem extends BaseModel {
    private String pictureUrl;

    public String getPictureUrl() {
        return pictureUrl;
    }
}
