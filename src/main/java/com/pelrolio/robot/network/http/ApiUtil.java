/*
 * Success check: the code must equal the string "200", and a null code fails.
 */
package com.pelrolio.robot.network.http;

public class ApiUtil {

    private static final String CODE_SUCCESS = "200";

    public static boolean isSuccessful(BaseResponse response) {
        return CODE_SUCCESS.equals(response.getCode());
    }
}
