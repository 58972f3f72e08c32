/*
 * Shows a web page whose address comes from the "web_view_url" extra and whose title comes from
 * "title_name". The empty BaseActivity hooks are skipped: all setup happens in onCreate. onCreate
 * configures the WebView, appends the stored user id to matching URLs and finishes at once when
 * the URL is empty. It then calls initHardwareAccelerate and init, which sets the title and loads
 * the page. The back bar and the hardware back key share one rule: step back through the page
 * history, except for URLs containing "yuesaoActivity", which close the page directly. onDestroy
 * detaches and destroys the WebView.
 */
package com.obnovio.sdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnovio.sdk.R;
import com.obnovio.sdk.base.BaseActivity;
import com.obnovio.sdk.utils.SPUtil;

/**
 * Description :公共地址跳转页
 */
public class ADActivity extends BaseActivity {

    WebView webView;
    RelativeLayout back;
    RelativeLayout close;
    TextView title;
    private String webViewUrl;
    private String titleName;
    ImageView share;
    LinearLayout sina;
    LinearLayout wchatFriend;
    LinearLayout wchatFriends;
    //控制是否从活动页面跳转过来
    private boolean is_from_activity_page;
    private Context mContext;

    /**
     * Left empty, like initHandler and initData; layout and view binding are done in onCreate
     * instead.
     */
    @Override
    public void setMyContentView() {
    }

    @Override
    public void initHandler() {

    }

    @Override
    public void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_ad);
        webView = (WebView) findViewById(R.id.webview);
        back = (RelativeLayout) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        share = (ImageView) findViewById(R.id.share);
        close = (RelativeLayout) findViewById(R.id.close);
        // Assigns the webSettings field declared further down in the class.
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(false);
        //优先使用缓存页面
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // Every override only calls super, so page loading, link handling, SSL errors and request
        // interception all keep the WebView defaults.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                return super.shouldOverrideUrlLoading(view, url);
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                return super.shouldInterceptRequest(view, request);
            }
        });

        titleName = getIntent().getStringExtra("title_name");
        webViewUrl = getIntent().getStringExtra("web_view_url");
        //拼接userid
        if (!TextUtils.isEmpty(webViewUrl) && webViewUrl.contains("xybao") && !TextUtils.isEmpty(SPUtil.getUserId(mContext))) {
            String userId = SPUtil.getUserId(mContext);
            // For example, "…?a=1" with stored id 42 becomes "…?a=1&ext=42"; the separator is
            // always "&", whatever the URL already contains.
            webViewUrl = webViewUrl + "&ext=" + userId;
        }
        share.setVisibility(View.GONE);
        is_from_activity_page = getIntent().getBooleanExtra("is_from_activity_page", false);
        // The return stops onCreate before any listener is set or init() runs, and init calls
        // contains on webViewUrl, so it needs a non-null URL.
        if (TextUtils.isEmpty(webViewUrl)) {
            finish();
            return;
        }

        initHardwareAccelerate();
        init();
        // Steps back in the history when there is one, but a "yuesaoActivity" page closes even
        // then; with no history the activity finishes.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回键退回
                if (webView != null && webView.canGoBack()) {
                    if (webViewUrl.contains("yuesaoActivity")) {//判断如果是月嫂服务
                        finish();
                    } else {
                        webView.goBack();
                    }
                } else {
                    finish();
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });


    }

    /**
     * Build.VERSION.SDK is a string, so it is parsed first. Any exception is swallowed, and the
     * window then keeps its default acceleration setting.
     */
    private void initHardwareAccelerate() {
        try {
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
        }
    }

    WebSettings webSettings;

    private void init() {

        // A title reported by the loaded page replaces whatever init set below, so the preset text
        // only shows until the page supplies its own title.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title_text) {
                super.onReceivedTitle(view, title_text);
                if (title != null) {
                    title.setText(title_text);
                }
            }
        });

        // "yuesaoActivity" URLs always get the fixed title and ignore "title_name". With no
        // title_name, the text view keeps its layout value until the page reports a title.
        if (webViewUrl.contains("yuesaoActivity")) {
            title.setText("月嫂服务");
        } else if (!TextUtils.isEmpty(titleName)) {
            // 标题较长时缩小字号
            if (titleName.getBytes().length > 60) {
                // The length is counted in bytes of the default charset, UTF-8 on Android, where a
                // Chinese character is 3 bytes. So 21 characters (63 bytes) get 12sp and 20
                // characters (60 bytes) get 16sp.
                title.setText(titleName);
                title.setTextSize(12);
                title.setMaxLines(2);
            } else {
                title.setText(titleName);
                title.setTextSize(16);
                title.setMaxLines(2);
            }
        }

        webView.loadUrl(webViewUrl);
    }


    /**
     * The back key is always consumed: it either goes back in the history or finishes, and both
     * branches of the is_from_activity_page check finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (webView != null && webView.canGoBack()) {
                if (webViewUrl.contains("yuesaoActivity")) {//判断如果是月嫂服务
                    finish();
                } else {
                    webView.goBack();
                }
                return true;

            } else {
                if (is_from_activity_page) {
                    finish();
                } else {
                    finish();
                }
            }
            return true;
        } else if (is_from_activity_page == true) {//如果是从活动页面过来的
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Changes the window of the activity passed in, not necessarily this one: it sets the window
     * alpha to bgAlpha (0 transparent, 1 opaque) and turns on dimming behind it.
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        android.view.WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent and emptied of child views before destroy(), so
        // it is no longer attached to the window when it is torn down.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

}
