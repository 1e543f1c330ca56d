/*
 * Callbacks that X5Browser.setBrowserListener forwards from its WebViewClient: before a URL is
 * loaded, when a page starts, on a load error with its code, and when a page finishes.
 */
package com.telvolio.webapp.browser.listeners;

import android.graphics.Bitmap;

import com.telvolio.webapp.browser.x5.X5Browser;

public interface X5BrowserClientListener {

    void pageBeforeStartListeners(X5Browser browser, String url);
    void pageStartedListener(X5Browser browser, String url, Bitmap icon);
    void pageErrorListener(X5Browser browser, String url, int errorCode);
    void pageReadyListener(X5Browser browser, String url);
}
