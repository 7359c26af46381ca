/*
 * Page parameters that can be passed between components as a Parcelable.
 */
package com.pelrolio.robot.models.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 网页页面参数：url 为网址或 HTML 内容，title 为标题
 */
public class WebviewEntity implements Parcelable {
    public String url;
    public String title;

    /**
     * title stays null until it is assigned directly.
     */
    public WebviewEntity(String url) {
        this.url = url;
    }

    /**
     * Reads fields in the same order writeToParcel writes them: url, then title.
     */
    protected WebviewEntity(Parcel in) {
        url = in.readString();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order or adding a field needs the same change in the Parcel constructor.
        dest.writeString(url);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WebviewEntity> CREATOR = new Creator<WebviewEntity>() {
        @Override
        public WebviewEntity createFromParcel(Parcel in) {
            return new WebviewEntity(in);
        }

        @Override
        public WebviewEntity[] newArray(int size) {
            // The new array's entries all start as null.
            return new WebviewEntity[size];
        }
    };
}
