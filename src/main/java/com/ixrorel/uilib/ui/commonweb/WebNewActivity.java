/*
 * Shows a web page in a WebView under a title bar whose text follows the page title. launch turns
 * a map into string extras and starts the activity; onCreate reads the "url" extra, enables
 * JavaScript and DOM storage and loads it. The on-screen and system back both walk the WebView
 * history before closing the page, and onDestroy detaches and destroys the WebView.
 */
package com.ixrorel.uilib.ui.commonweb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.rallebex.uilib.R;

import java.util.Map;

/**
 * 通用网页页面，extra "url" 为要打开的地址
 */
public class WebNewActivity extends FragmentActivity {
    private WebView mWebView;
    private TextView mTitleTv;

    /**
     * 打开网页，params 中每一项作为 String extra 传入
     */
    public static void launch(Context context, Map<String, String> params) {
        Intent intent = new Intent(context, WebNewActivity.class);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        // Starting an activity from a non-Activity context needs NEW_TASK; an Activity context
        // keeps the new page in its own task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uilib_web_activity);
        mTitleTv = (TextView) findViewById(R.id.uilib_web_title);
        mWebView = (WebView) findViewById(R.id.uilib_web_webview);
        findViewById(R.id.uilib_web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the on-screen back button through the same history check as the system
                // back key.
                onBackPressed();
            }
        });

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        //页面内跳转仍在本WebView中打开
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mTitleTv.setText(title);
            }
        });

        String url = getIntent().getStringExtra("url");
        // With no "url" extra the page stays blank.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        //先返回网页历史
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
