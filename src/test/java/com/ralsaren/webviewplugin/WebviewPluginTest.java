/*
 * Tests the web view plugin. setUp registers WebviewPlugin with the host's registrar for
 * webview_plugin, start sends startWebView over that channel and builds the WebActivity that the
 * host started, and web gives the Robolectric shadow of the page's WebView. The tests then call
 * the shadow's WebViewClient, WebChromeClient and download listener directly, as a loaded page
 * would, and check the page's views. Shares leave as events on the share event channel, so the
 * share test listens there before it opens the page.
 */
package com.ralsaren.webviewplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ralsaren.testing.Reply;
import com.ralsaren.webviewplugin.web.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;

@RunWith(RobolectricTestRunner.class)
public class WebviewPluginTest {
    private FlutterActivity host;
    /**
     * Kept for sending method calls and for listening on event channels, both over the same
     * engine.
     */
    private DartExecutor dart;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        WebviewPlugin.registerWith(host.getFlutterEngine().registrarFor("webview_plugin"));
        dart = host.getFlutterEngine().getDartExecutor();
    }

    /** Dart's startWebView, then the page that it started. */
    private WebActivity start(String title, boolean showShare) {
        // Every page opens on the same URL; showShare decides whether the toolbar's share item
        // shows.
        HashMap<String, Object> args = new HashMap<>();
        args.put("url", "https://example.com/a");
        args.put("title", title);
        args.put("showShare", showShare);
        Reply reply = new Reply();
        dart.invokeMethod("webview_plugin", "startWebView", args, reply);
        // startWebView answers true, and the page is then built from the intent that the host
        // queued.
        assertEquals(true, reply.value);
        return Robolectric.buildActivity(WebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static ShadowWebView web(WebActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.web_web));
    }

    @Test
    public void startWebViewOpensThePageOnTheUrlWithTheTitle() {
        WebActivity page = start("课程", true);
        // The slide-in is set on the host, the activity that started the page.
        assertEquals(R.anim.slide_from_right, shadowOf(host).getPendingTransitionEnterAnimationResourceId());
        assertEquals("https://example.com/a", web(page).getLastLoadedUrl());
        assertTrue(page.<WebView>findViewById(R.id.web_web).getSettings().getJavaScriptEnabled());
        TextView title = page.findViewById(R.id.web_toolbar_title);
        // A title given by Dart wins over the title that the page reports.
        web(page).getWebChromeClient().onReceivedTitle(null, "Page");
        assertEquals("课程", title.getText().toString());
        // 没给标题时用网页自己的，about:blank 不显示
        WebActivity untitled = start(null, true);
        title = untitled.findViewById(R.id.web_toolbar_title);
        web(untitled).getWebChromeClient().onReceivedTitle(null, "Page");
        assertEquals("Page", title.getText().toString());
        web(untitled).getWebChromeClient().onReceivedTitle(null, "about:blank");
        assertEquals("", title.getText().toString());
        Reply other = new Reply();
        dart.invokeMethod("webview_plugin", "close", null, other);
        // close is not handled on this channel, so the call answers not implemented.
        assertTrue(other.notImplemented);
    }

    @Test
    public void shareItemHiddenWhenShowShareIsFalse() {
        Toolbar hidden = start("t", false).findViewById(R.id.web_toolbar);
        // With showShare false the item stays in the menu but is hidden.
        assertFalse(hidden.getMenu().findItem(R.id.toolbar_share).isVisible());
        Toolbar shown = start("t", true).findViewById(R.id.web_toolbar);
        assertTrue(shown.getMenu().findItem(R.id.toolbar_share).isVisible());
    }

    @Test
    public void shareButtonsSendTheirEventAndCloseTheSheet() {
        final ArrayList<Object> events = new ArrayList<>();
        // Successes add the event object and errors add their code, so events holds what the share
        // stream sent, in order.
        dart.listen("share", null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                events.add(event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                events.add(errorCode);
            }

            @Override
            public void endOfStream() {
            }
        });
        Toolbar toolbar = start("t", true).findViewById(R.id.web_toolbar);
        int[] buttons = {R.id.sheet_share_wechat, R.id.sheet_share_moments, R.id.sheet_share_qq,
                R.id.sheet_share_qzone, R.id.sheet_share_bt_cancel};
        for (int button : buttons) {
            // Each pass opens a new sheet from the menu item, so every button is pressed on a
            // showing sheet, and any button, cancel included, closes it.
            toolbar.getMenu().performIdentifierAction(R.id.toolbar_share, 0);
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet.isShowing());
            sheet.findViewById(button).performClick();
            assertFalse(sheet.isShowing());
        }
        // Four events for five buttons: cancel sends nothing.
        assertEquals(Arrays.asList("share_wechat", "share_wechat_moments", "share_qq", "share_qzone"), events);
    }

    @Test
    public void backGoesBackThroughThePageHistoryBeforeClosing() {
        WebActivity page = start("t", true);
        WebView view = page.findViewById(R.id.web_web);
        ShadowWebView web = shadowOf(view);
        // The history is seeded by hand with a and, after b is loaded, with b, so back has one
        // step to take.
        web.pushEntryToHistory("https://example.com/a");
        // http(s) 链接在本页打开，别的不打开
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/b"));
        // Both return true, so the WebView itself loads neither; the page loads b on its own,
        // which is why b is pushed to the history next.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "weixin://pay"));
        assertEquals("https://example.com/b", web.getLastLoadedUrl());
        web.pushEntryToHistory("https://example.com/b");

        // With an earlier entry, back goes back one step and keeps the page open; with none left,
        // back finishes the page with the slide-out exit animation.
        page.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertEquals("https://example.com/a", view.getOriginalUrl());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(R.anim.slide_to_right, shadowOf(page).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void hostLookupErrorShowsThePanelAndATapReloads() {
        WebActivity page = start("t", true);
        WebView view = page.findViewById(R.id.web_web);
        WebViewClient client = web(page).getWebViewClient();
        View error = page.findViewById(R.id.web_rl_error);
        client.onReceivedError(view, WebViewClient.ERROR_TIMEOUT, "timeout", "https://example.com/a");
        // A timeout leaves the panel hidden; only a host lookup failure shows it.
        assertEquals(View.GONE, error.getVisibility());
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://example.com/c");
        assertEquals(View.VISIBLE, error.getVisibility());
        // The failed page is swapped for about:blank behind the panel, and a tap reloads the
        // failing URL c, not the first URL that the page opened.
        assertEquals("about:blank", web(page).getLastLoadedUrl());
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("https://example.com/c", web(page).getLastLoadedUrl());
    }

    @Test
    public void aDownloadThatNoAppOpensLeavesThePageOpen() {
        WebActivity page = start("t", true);
        // With activity checks on, an intent that no activity resolves fails to start; no app in
        // the test takes the blob download, and the page must stay open afterwards.
        shadowOf(page.getApplication()).checkActivities(true);
        web(page).getDownloadListener().onDownloadStart("blob:https://example.com/f", "", "", "", 0);
        assertFalse(page.isFinishing());
    }

    @Test
    public void fullScreenVideoTakesTheScreenAndGivesItBack() {
        WebActivity page = start("t", true);
        ViewGroup root = page.findViewById(R.id.root);
        View content = page.findViewById(R.id.web_cl_root);
        ViewGroup video = page.findViewById(R.id.web_video);
        View player = new View(page);
        WebChromeClient chrome = web(page).getWebChromeClient();
        // Showing a custom view takes web_cl_root out of the hierarchy and puts the player in
        // web_video as its first child.
        chrome.onShowCustomView(player, null);
        assertNull(content.getParent());
        assertEquals(player, video.getChildAt(0));
        assertEquals(View.VISIBLE, video.getVisibility());
        // Hiding reverses it: the content goes back under root, and web_video is emptied and
        // hidden.
        chrome.onHideCustomView();
        assertEquals(root, content.getParent());
        assertEquals(0, video.getChildCount());
        assertEquals(View.GONE, video.getVisibility());
    }
}
