/*
 * Read-only response with an int error code and a message; it does not extend BaseResponse.
 */
package com.pelrolio.robot.network.http;

/**
 * 旧接口的返回结构：{"errcode":22000,"errmsg":"..."}
 */
public class HttpResponse {

    private int errcode;
    private String errmsg;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
