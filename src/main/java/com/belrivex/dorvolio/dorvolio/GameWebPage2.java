/*
 * Sets up one WebView in afterInject, then reacts through three hooks: link clicks, a main-thread
 * EventBus subscription, and back presses. Each followed link first goes to
 * GameWebPage.openedElsewhere together with the starting url, and only if that returns false does
 * it load in this WebView. EventBus registration made in afterInject is undone in onDestroy before
 * the WebView is destroyed.
 */
package com.belrivex.dorvolio.dorvolio;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrivex.dorvolio.common.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Full-screen page for one H5 game: loads the extra webview_url (title from webview_title, else
 * the page's own) with the "mobilejs" bridge the games call. Back steps back in the page first;
 * the game's exit call (handleExitGame) closes the screen.
 */
public class GameWebPage2 extends BaseActivity {

    public static final String WEBVIEW_URL = "webview_url";
    public static final String WEBVIEW_TITLE = "webview_title";
    private static final String EXIT_GAME = "handleExitGame";

    private WebView mWebView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview_layout_game;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void afterInject() {
        String title = getIntent().getStringExtra(WEBVIEW_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        mWebView = findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes every load go to the network instead of using the WebView's HTTP
        // cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When openedElsewhere returns true the link is taken as handled there and this
                // WebView stays on its current page.
                if (GameWebPage.openedElsewhere(GameWebPage2.this, url, getIntent().getStringExtra(WEBVIEW_URL))) {
                    return true;
                }
                // Loading the link here and returning true keeps navigation inside this screen
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        // The bridge is added before the first loadUrl so that the first page already sees the
        // mobilejs object.
        mWebView.addJavascriptInterface(new WebActionBridge(this), "mobilejs");
        EventBus.getDefault().register(this);
        String url = getIntent().getStringExtra(WEBVIEW_URL);
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * MAIN delivery lets finish run on the UI thread whatever thread posted the event; any other
     * String event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameEvent(String event) {
        if (EXIT_GAME.equals(event)) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The null check covers a back press before afterInject has set the WebView.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The isRegistered check keeps onDestroy from unregistering a subscriber that was never
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
