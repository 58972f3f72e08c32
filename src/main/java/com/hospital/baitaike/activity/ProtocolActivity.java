/*
 * Shows one of three policy documents in a WebView, picked by the "Protocol_type" string extra of
 * the launching intent. onCreate inflates the layout and reads the extra, then initView binds the
 * views, configures the WebView and starts loading the chosen page. onResume restarts the
 * WebView's timers. onDestroy detaches and destroys the WebView and clears the field.
 */
package com.hospital.baitaike.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.baitaike.R;
import com.obnovio.sdk.base.BaseActivity;
import com.obnovio.sdk.view.dialog.CustomDialog;

public class ProtocolActivity extends BaseActivity {
    private RelativeLayout back;
    private ImageView imageBack;
    private TextView titleText;
    private WebView webview;
    private CustomDialog customDialog;
    private ImageView imageThreeHeng;
    private ImageView imageHeader;
    private TextView function;
    private ImageView ivDelectAction;
    private TextView tvDelectAction;
    private FrameLayout flDelAction;
    private ImageView ivShareAction;
    private Handler mHandler = new Handler();
    private String protocol_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        // Null when the extra is absent. None of the three codes then match in initView, so
        // nothing is loaded.
        protocol_type = getIntent().getStringExtra("Protocol_type");
        initView();
        try {

            // Runs after initView because titleText stays null until findViewById assigns it
            // there.
            titleText.setText("协议");

        } catch (Exception e) {
        }
    }

    private void initView() {

        imageBack = (ImageView) findViewById(R.id.image_back);
        imageThreeHeng = (ImageView) findViewById(R.id.image_three_heng);
        imageHeader = (ImageView) findViewById(R.id.image_header);
        back = (RelativeLayout) findViewById(R.id.back);
        // The back area finishes this activity, returning to the screen that started it.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.title_text);
        function = (TextView) findViewById(R.id.function);
        ivDelectAction = (ImageView) findViewById(R.id.ivDelectAction);
        tvDelectAction = (TextView) findViewById(R.id.tvDelectAction);
        ivShareAction = (ImageView) findViewById(R.id.iv_share_Action);
        flDelAction = (FrameLayout) findViewById(R.id.flDelAction);
        webview = (WebView) findViewById(R.id.webview);
        try {
            WebSettings webSettings = webview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setDefaultTextEncodingName("UTF-8");
            // Together with setLoadWithOverviewMode, the wide viewport lets a page laid out wider
            // than the screen be zoomed out to fit on first load.
            webSettings.setUseWideViewPort(true);
            webSettings.setMediaPlaybackRequiresUserGesture(false);
            // Each visit fetches the page from the network rather than the cache, so an updated
            // document shows the next time the screen opens.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setDomStorageEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            // A plain WebViewClient keeps link taps inside this WebView instead of handing them to
            // an external browser.
            webview.setWebViewClient(new WebViewClient());
            webview.setWebChromeClient(new WebChromeClient());
            // setMixedContentMode exists only from API 21, hence the version guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            //设置显示的内容
            if ("111".equals(protocol_type)) {
                webview.loadUrl("https://docs.example/documents/app/registerPolicy.html");
            } else if ("222".equals(protocol_type)) {
                webview.loadUrl("https://docs.example/documents/app/privacyPolicy.html");
            } else if ("333".equals(protocol_type)) {
                webview.loadUrl("https://docs.example/documents/app/closePolicy.html");
            }
        } catch (Exception e) {

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumeTimers acts on the JavaScript timers of every WebView in the process, not just
        // this one.
        webview.resumeTimers();
        webview.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The check lets a repeated call skip the block once the field has been cleared below.
        if (webview != null) {
            ViewGroup parent = (ViewGroup) webview.getParent();
            if (parent != null) {
                // The WebView is taken out of its parent first, so it is no longer in the layout
                // while destroy() tears it down.
                parent.removeView(webview);
            }
            webview.removeAllViews();
            webview.destroy();
            webview = null;
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initHandler() {

    }

    @Override
    public void setMyContentView() {

    }
}
