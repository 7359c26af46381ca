/*
 * Tests WebviewActivity. The login page's agreement and privacy links open local asset pages under
 * their titles. A WebviewEntity's text loads as a URL when it looks like an address and as HTML
 * otherwise. Back walks the web history except on an index page. page opens the activity with the
 * entity under "comm_key" and returns its WebView.
 */
package com.pelrolio.robot.ui;

import android.content.Intent;
import android.webkit.WebView;

import com.pelrolio.robot.AppTestCase;
import com.pelrolio.robot.models.bean.WebviewEntity;
import com.pelrolio.robot.ui.activity.LoginActivity;
import com.pelrolio.robot.ui.activity.WebviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WebviewTest extends AppTestCase {

    private WebView page(String urlOrData) throws Exception {
        open(new Intent(app, WebviewActivity.class).putExtra("comm_key", new WebviewEntity(urlOrData)));
        return (WebView) find("wv_pager");
    }

    @Test
    public void theLinksOpenTheAssetPagesWithTheirTitlesAndCloseFinishes() throws Exception {
        launch();
        String[][] links = {{"tv_agreement_register", "用户协议", "user_agreement"}, {"tv_privacy_register", "隐私政策", "privacy_policy"}};
        for (String[] link : links) {
            click(link[0]);
            assertTrue(front() instanceof WebviewActivity);
            // The title and a 关闭 button come first on the screen.
            assertTrue(screenText().startsWith("[WebviewActivity]\n  text: " + link[1] + "\n  text: 关闭\n"));
            assertEquals("file:///android_asset/" + link[2] + ".html", shadowOf((WebView) find("wv_pager")).getLastLoadedUrl());
            click("关闭");
            assertTrue(front() instanceof LoginActivity);
        }
    }

    @Test
    public void addressesLoadAsUrlsAndOtherTextAsHtml() throws Exception {
        assertEquals("http://www.example.com/a", shadowOf(page("www.example.com/a")).getLastLoadedUrl());
        // Text that is not an address goes whole to loadDataWithBaseURL, so % and # stay as typed.
        ShadowWebView html = shadowOf(page("<p>停车须知：超时 50% 加收 #2</p>"));
        assertNull(html.getLastLoadedUrl());
        assertEquals("<p>停车须知：超时 50% 加收 #2</p>", html.getLastLoadDataWithBaseURL().data); // not read as a URL
    }

    @Test
    public void backGoesBackInHistoryExceptOnAnIndexPage() throws Exception {
        ShadowWebView web = shadowOf(page("https://example.com/a.html"));
        web.pushEntryToHistory("https://example.com/a.html"); // the user follows a link
        web.pushEntryToHistory("https://example.com/b.html");
        // With two history entries, back goes back once and the screen stays; the next back, at
        // the first entry, closes it.
        back();
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(1, screens.size());
        back();
        assertTrue(screens.isEmpty());

        web = shadowOf(page("https://example.com/a.html"));
        web.pushEntryToHistory("https://example.com/a.html");
        // On a page named index.html, back closes the screen at once even though history exists.
        web.pushEntryToHistory("https://example.com/index.html");
        back();
        assertTrue(screens.isEmpty());
    }
}
