/*
 * Declares the web-view operations the rest of the code relies on: loading with or without extra
 * headers, running script, back navigation, title, reload and teardown.
 */
package com.ixrelin.esong.web;

import java.util.Map;

/**
 * What the web package asks of a web view; WebViewProxy implements it over a DWebView.
 */
public interface IWebView {

    void init();

    void loadUrl(String url);

    void loadUrl(String url, Map<String, String> additionalHttpHeaders);

    void evaluateJavascript(String script);

    boolean canGoBack();

    void goBack();

    String getTitle();

    void destroy();

    void reLoad();
}
