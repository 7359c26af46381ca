/*
 * Extends the common response with a list; code and desc still apply.
 */
package com.pelrolio.robot.network.http;

import java.util.List;

/**
 * 列表接口的返回结构，列表数据在 listData 中
 */
public class BaseListResponse<T> extends BaseResponse<T> {

    private List<T> listData;

    public List<T> getListData() {
        return listData;
    }
}
