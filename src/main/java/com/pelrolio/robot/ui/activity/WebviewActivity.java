/*
 * Shows one web page or HTML snippet from a WebviewEntity passed under the extra "comm_key", with
 * a close button on the action bar that finishes the activity. onCreate injects its managers,
 * finds the AdvancedWebView and its container, configures the settings in initWebView and then
 * lets loadPager choose between loading a URL and rendering raw HTML. The lifecycle methods
 * forward resume, pause and activity results to the web view, and onDestroy clears all cookies and
 * the cache before removing and destroying the view.
 */
package com.pelrolio.robot.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.torsano.thirdpart.widgets.AdvancedWebView;
import com.pelrolio.robot.App;
import com.pelrolio.robot.R;
import com.pelrolio.robot.base.CommunityActivity;
import com.pelrolio.robot.manager.ConfigManager;
import com.pelrolio.robot.manager.DataManager;
import com.pelrolio.robot.models.bean.WebviewEntity;

import javax.inject.Inject;

public class WebviewActivity extends CommunityActivity {
    AdvancedWebView mWebView;
    FrameLayout mWebContainer;
    WebviewEntity webviewEntity;

    @Inject
    DataManager mDataManager;
    @Inject
    ConfigManager mConfigManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInjectGraph().inject(this);
        setActionBarType(ActionBarType.DEFAULT);
        // The entity must be present: loadPager reads its title and url without a null check.
        webviewEntity = getIntent().getParcelableExtra("comm_key");
        addRightTextBtn(R.string.name_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView = (AdvancedWebView)findViewById(R.id.wv_pager);
        mWebContainer = (FrameLayout)findViewById(R.id.web_container);
        initWebView();
        loadPager(webviewEntity);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_third_service;
    }

    /**
     * 加载网页地址或HTML内容
     */
    private void loadPager(WebviewEntity entity) {
        setBarTitle(entity.title);
        String urlOrData = entity.url;
        if(urlOrData.startsWith("www")){
            urlOrData = "http://" + urlOrData;
        }
        if(urlOrData.startsWith("http:") || urlOrData.startsWith("https:") || urlOrData.startsWith("file:")){
            mWebView.loadUrl(urlOrData);
        }else{
            // Anything not starting with http:, https: or file: is rendered as HTML, so
            // "<p>Hi</p>" shows a paragraph; no base URL or history URL is set.
            mWebView.loadDataWithBaseURL(null, urlOrData, "text/html; charset=utf-8", "UTF-8", null);
        }
    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // File URLs may load, but with the two flags below false, their scripts cannot read other
        // files or other origins.
        settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setDomStorageEnabled(true);

        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        // The web view pauses before the activity's own pause handling runs.
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Remove all cookies
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();

        // Clients are detached and the view removed from its container before destroy, so no
        // callback reaches the finishing activity.
        mWebView.setWebChromeClient(null);
        mWebView.setWebViewClient(null);
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.clearCache(true);
        mWebContainer.removeView(mWebView);
        mWebView.destroy();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The web view gets the result after the base class has handled it.
        mWebView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history unless the current URL contains "/index"; then, or
        // with no history, the activity closes.
        if(mWebView.canGoBack() && !mWebView.getUrl().contains("/index")){
            mWebView.goBack();
        } else {
            finish();
        }
    }
}
