/*
 * A WebView built from layout attributes that gives its host activity an onActivityResult hook;
 * the hook has an empty body.
 */
package com.torsano.thirdpart.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView，宿主 Activity 把页面结果转给它
 */
public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 本控件不启动任何页面（没有文件选择），因此没有要交回网页的结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
