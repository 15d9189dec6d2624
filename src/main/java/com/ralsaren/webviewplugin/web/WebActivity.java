/*
 * Shows a web page in a browser screen: the URL comes from the launching intent's data string, and
 * the optional "title" and "showShare" extras set the toolbar title and whether the share menu
 * item appears. onCreate builds the views, toolbar and listeners, then configures the WebView and
 * loads the URL. The WebView callbacks drive the shared title view, progress bar and error layout
 * as pages load. Share buttons in a bottom sheet send a fixed event string to the Flutter sink
 * held by WebviewPlugin. HTML5 fullscreen video swaps rootLayout out of rootFrame for
 * videoContainer and forces landscape, and hiding the video reverses those steps.
 */
package com.ralsaren.webviewplugin.web;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ralsaren.webviewplugin.R;
import com.ralsaren.webviewplugin.WebviewPlugin;
import com.ralsaren.webviewplugin.utils.AndroidBarUtils;

import io.flutter.plugin.common.EventChannel;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class WebActivity extends SwipeBackActivity
{

    //布局
    private ConstraintLayout rootLayout;
    /**
     * Parent of rootLayout; rootLayout is taken out of it while a fullscreen video is shown and
     * put back afterwards.
     */
    private FrameLayout rootFrame;
    private Toolbar toolbar;
    private TextView titleView;
    private WebView webView;
    private RelativeLayout errorLayout;
    private ProgressBar progressBar;
    /**
     * Holds the WebView's custom fullscreen view, and is visible only while that view is shown.
     */
    private FrameLayout videoContainer;
    /**
     * Inflated once in findViews; bindListeners attaches the button handlers to it, so findViews
     * must run first.
     */
    private View shareSheetView;
    private BottomSheetDialog shareDialog;
    //逻辑
    private String title = "";
    /**
     * Starts as the intent's data string. onReceivedError replaces it with the failing URL, so
     * tapping the error layout retries that page rather than about:blank.
     */
    private String url = "";
    /**
     * Last value from onProgressChanged; onReceivedError ignores host lookup errors once this has
     * reached 100.
     */
    private int progress;
    private boolean showShare = true;

    /**
     * The toolbar navigation button ends here, so it gets the same slide-out animation as the back
     * key.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransitionExit();
    }

    /**
     * Walks the WebView history first; RESULT_OK is set and the screen closed only when there is
     * no page left to go back to.
     */
    @Override
    public void onBackPressed() {
        //优先处理WebView逻辑
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(RESULT_OK);
            super.onBackPressed();
            overridePendingTransitionExit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initToolbar and bindListeners use the fields set by findViews, and
        // initWebView looks up the share item in the menu that initToolbar inflates.
        super.onCreate(savedInstanceState);
        //禁止自动弹出键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        AndroidBarUtils.setTranslucent(this);
        setContentView(R.layout.activity_web);
        //初始化布局
        findViews();
        //初始化标题栏
        initToolbar();
        //内部监听器
        bindListeners();
        //初始化WebView
        initWebView();
    }

    @Override
    protected void onDestroy() {
        // Removes the WebView from the layout and drops its children before destroying it, so a
        // destroyed WebView is not left in the view tree.
        if (webView != null) {
            rootLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing and resuming the WebView together with the activity stops page processing while
        // the screen is in the background.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Shared by finish and onBackPressed so both exits use the same slide animation.
     */
    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    private void bindListeners() {
        shareSheetView.findViewById(R.id.sheet_share_bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissShareDialog();
            }
        });
        shareSheetView.findViewById(R.id.sheet_share_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendShareEvent("share_wechat");
            }
        });
        shareSheetView.findViewById(R.id.sheet_share_moments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendShareEvent("share_wechat_moments");
            }
        });
        shareSheetView.findViewById(R.id.sheet_share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendShareEvent("share_qq");
            }
        });
        shareSheetView.findViewById(R.id.sheet_share_qzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendShareEvent("share_qzone");
            }
        });

        // Retries the saved url, which may be the failing URL stored by onReceivedError, and hides
        // the error screen.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl(url);
                errorLayout.setVisibility(View.GONE);
            }
        });
    }

    private void initToolbar() {
        toolbar.inflateMenu(R.menu.toolbar_web);
        // The listener ignores which item was clicked, so any toolbar menu item opens the share
        // sheet.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                showShareDialog();
                return true;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void findViews() {
        rootLayout = findViewById(R.id.web_cl_root);
        rootFrame=findViewById(R.id.root);
        toolbar = findViewById(R.id.web_toolbar);
        titleView = findViewById(R.id.web_toolbar_title);
        webView = findViewById(R.id.web_web);
        errorLayout = findViewById(R.id.web_rl_error);
        progressBar = findViewById(R.id.web_progress);
        videoContainer = findViewById(R.id.web_video);

        //分享菜单
        shareSheetView = getLayoutInflater().inflate(R.layout.sheet_share, null);
        shareDialog = new BottomSheetDialog(this);
        shareDialog.setContentView(shareSheetView);
    }

    private void exitFullScreen(){
        // Clears the fullscreen flag through the window attributes and drops FLAG_LAYOUT_NO_LIMITS
        // before locking portrait. The flags are already restored if the orientation change
        // throws, because the exception is only printed.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets fullscreen first, then requests landscape; an exception from the orientation request is
     * only printed.
     */
    private void enterFullScreen(){
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showShareDialog() {
        Dialog dialog = shareDialog;
        if (dialog != null) {
            dialog.show();
        }
    }

    private void initWebView() {
        url = getIntent().getDataString();
        title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // With no extra the default is true, so the share item is shown.
        showShare = getIntent().getBooleanExtra("showShare", true);
        toolbar.getMenu().findItem(R.id.toolbar_share).setVisible(showShare);

        WebSettings settings = webView.getSettings();
        //开启JavaScript支持
        settings.setJavaScriptEnabled(true);
        //开启内容提供
        settings.setAllowContentAccess(true);
        // 开启数据库
        settings.setDatabaseEnabled(true);
        // 自适应屏幕
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        //允许文件访问
        settings.setAllowFileAccess(true);
        //开启应用程序缓存
        settings.setAppCacheEnabled(true);
        //JS可打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //开启DomStorage缓存
        settings.setDomStorageEnabled(true);
        // Pages are always fetched from the network rather than from the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDefaultTextEncodingName("utf-8");
        // Mixed content settings exist only from Lollipop on; this mode lets some insecure
        // subresources load inside HTTPS pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            // Non-null only while a fullscreen view is shown, so onHideCustomView does nothing
            // when no such view was shown.
            private View customView=null;

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                if (customView!=null) {
                    videoContainer.removeAllViews();
                    // Puts rootLayout back into rootFrame, undoing the removal in
                    // onShowCustomView.
                    rootFrame.addView(rootLayout);
                    videoContainer.setVisibility(View.GONE);
                    customView = null;
                    exitFullScreen();
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progress = newProgress;
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title is used only when no title extra was given. For about:blank,
                // which is loaded after a DNS error, the title is shown as empty.
                if (TextUtils.isEmpty(WebActivity.this.title)){
                    if ("about:blank".equals(title)) {
                        titleView.setText("");
                    } else {
                        titleView.setText(title);
                    }
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // Takes the normal layout out of rootFrame so that only the video container is
                // shown while fullscreen.
                rootFrame.removeView(rootLayout);
                videoContainer.addView(view);
                videoContainer.setVisibility(View.VISIBLE);
                customView=view;
                enterFullScreen();
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                progressBar.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e("onReceivedError", "pb_progress:" + progress + "errorCode:" + errorCode + "failingUrl:" + failingUrl);
                // Reacts only to host lookup failures before the page reports 100% progress. For
                // example, a lookup failure at progress 30 shows the error layout, while the same
                // error at 100 is only logged. about:blank replaces the WebView's own error page.
                if (errorCode == ERROR_HOST_LOOKUP && progress != 100) {
                    progressBar.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    url = failingUrl;
                    view.loadUrl("about:blank");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returns false for a null URL, so the WebView handles the load itself.
                if (url == null) return false;

                // http and https links load in this WebView. Any other scheme is consumed by
                // returning true, so nothing loads.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    webView.loadUrl(url);
                }
                return true;
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(s));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("onDownloadStart", "no app opens " + s);
                }
            }
        });
        webView.loadUrl(url);
    }

    private void dismissShareDialog() {
        Dialog dialog = shareDialog;
        // Dismisses only when the sheet is showing, so cancel and every share button can call this
        // safely.
        if (dialog != null && dialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    /**
     * The event reaches Flutter only when WebviewPlugin currently holds a sink; the sheet is
     * dismissed whether or not it is sent.
     */
    private void sendShareEvent(String event) {
        EventChannel.EventSink webEventSink = WebviewPlugin.webEventSink;
        if (webEventSink != null) {
            webEventSink.success(event);
        }
        dismissShareDialog();
    }
}
