// Stand-in for JsBridge's BridgeWebViewClient (no registry serves JsBridge): hands the page's bridge://
// messages to its BridgeWebView.
package com.github.lzyzsd.jsbridge;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.startsWith("bridge://")) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        webView.receive(Uri.parse(url));
        return true;
    }
}
