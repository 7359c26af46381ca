/*
 * Plain mutable bean with no checks. The phone number starts as null and the version as 0 until
 * they are set.
 */
package com.oeasy.visalintercom.bean;

/**
 * 房号查询结果：电话号码和对讲版本
 */
public class UserConfig {
    private String phoneNumber;
    private int version;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
