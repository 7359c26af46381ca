/*
 * Logged-in user record that DataManager saves whole as Gson JSON, so every field here, including
 * the nested UnitModel, is persisted with it. Identity fields are read-only. password, bindPhone
 * and unitModel have setters, so callers can update them before saving again.
 */
package com.pelrolio.robot.models.bean;

import com.pelrolio.robot.base.BaseModel;

/**
 * 登录用户，password 保存用户输入的明文密码（重新登录时再加密）
 */
public class User extends BaseModel {

    private String id;
    /**
     * Separate from id; DataManager remembers this one as the last user id.
     */
    private String userId;
    private String token;
    private String name;
    private String account;
    private String password;
    private String bindPhone;
    private UnitModel unitModel;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public UnitModel getUnitModel() {
        return unitModel;
    }

    public void setUnitModel(UnitModel unitModel) {
        this.unitModel = unitModel;
    }
}
