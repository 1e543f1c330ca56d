/*
 * WebView subclass from the Tencent X5 SDK with JavaScript turned on. The constructor installs a
 * default WebViewClient. setBrowserListener replaces it with a client that forwards four page
 * events to an X5BrowserClientListener. setVideoFullView installs a WebChromeClient that moves
 * full-screen video into a caller-supplied container and empties the container again when it ends.
 * The two setters touch different clients, so they can be called in either order.
 */
package com.telvolio.webapp.browser.x5;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class X5Browser extends WebView {

    public X5Browser(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
    }

    /**
     * Each call replaces the whole client, so only the latest listener gets events. The listener
     * is called without a null check, so it must not be null.
     */
    public void setBrowserListener(final X5BrowserClientListener listener) {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                listener.pageBeforeStartListeners(X5Browser.this, url);
                // Returning false lets the view load the URL itself; the listener is only told
                // about the load and cannot stop it.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.pageStartedListener(X5Browser.this, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only the failing URL and the error code reach the listener; the description is
                // dropped.
                listener.pageErrorListener(X5Browser.this, failingUrl, errorCode);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.pageReadyListener(X5Browser.this, url);
            }
        });
    }

    /**
     * Replaces any earlier chrome client. The container is shown with the video added when the
     * page enters full screen, and is emptied and set to GONE when the page leaves it.
     */
    public void setVideoFullView(final ViewGroup videoFullView) {
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
                videoFullView.addView(view);
                videoFullView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideCustomView() {
                videoFullView.removeAllViews();
                videoFullView.setVisibility(View.GONE);
            }
        });
    }
}
