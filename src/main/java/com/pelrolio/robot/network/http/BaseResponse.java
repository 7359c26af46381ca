/*
 * Generic read-only response. code is a string, so ApiUtil compares it as text, and data holds the
 * typed payload.
 */
package com.pelrolio.robot.network.http;

/**
 * 接口返回的通用结构：{"code":"200","desc":"...","data":...}
 */
public class BaseResponse<T> {

    private String code;
    private String desc;
    private T data;

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public T getData() {
        return data;
    }
}
