/*
 * Common fields sent with API requests. They are the app version name, read from the app context
 * when the object is built, a device type defaulting to "android", a platform id "1", and an xid
 * supplied by the caller.
 */
package com.pelrolio.robot.network.http;

import com.oeasy.lib.helper.Utils;
import com.pelrolio.robot.App;
import com.pelrolio.robot.base.BaseModel;

/**
 * 通用基类
 *
 */
public class BaseRequest extends BaseModel {

    /**
     * xid : 用户名/手机号/邮箱/UID/token
     * v : 版本号
     * device : 设备类型，例如ios，android
     * ttid : 平台
     * appkey : 权限信息
     */

    public String v = Utils.getVersionName(App.getAppContext());
    /**
     * Public fields are serialized directly. device can be overridden through the two-argument
     * constructor or setDevice.
     */
    public String device = "android";
    public String ttid = "1";

    /**
     * Stays null unless passed to a constructor or set through setXid.
     */
    private String xid;
    private String appKey = "YOUR_APP_KEY";

    public BaseRequest() {
    }

    public BaseRequest(String xid) {
        this.xid = xid;
    }

    public BaseRequest(String xid, String device) {
        this.xid = xid;
        this.device = device;
    }

    public String getXid() {
        return xid;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
