/*
 * Read-only response whose single field is the token string.
 */
package com.pelrolio.robot.models.bean;

import com.pelrolio.robot.base.BaseModel;

/**
 * 上传图片前获取的七牛上传凭证
 */
public class UploadPicRes extends BaseModel {
    private String token;

    public String getToken() {
        return token;
    }
}
