package com.pelrolio.robot.network.http;

public class ApiUtil {

    public static final String CODE_SUCCESS = "200";

    public static boolean isSuccessful(BaseResponse response) {
        return response != null && CODE_SUCCESS.equals(response.getCode());
    }
}
