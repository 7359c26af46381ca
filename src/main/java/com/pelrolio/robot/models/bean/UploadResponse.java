package com.pelrolio.robot.models.bean;

import com.pelrolio.robot.base.BaseModel;

/**
 * Base64 图片上传的结果（服务端返回保存的 key 与 hash，此处不读取）
 */
public class UploadResponse extends BaseModel {
}
