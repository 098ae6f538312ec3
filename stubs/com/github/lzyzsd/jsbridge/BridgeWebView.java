// Stand-in for JsBridge's BridgeWebView (no registry serves JsBridge). The page calls a native handler
// by loading bridge://<name>?id=<id>&data=<data> and answers a native call by loading
// bridge://reply?id=<id>&data=<data>; native code calls the page's window.bridge.call(name, data, id)
// and answers it through window.bridge.reply(id, data).
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private int lastId;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void callHandler(String name, String data, CallBackFunction function) {
        String id = "native" + ++lastId;
        callbacks.put(id, function);
        loadUrl("javascript:bridge.call(" + JSONObject.quote(name) + "," + JSONObject.quote(data) + ","
                + JSONObject.quote(id) + ")");
    }

    void receive(Uri message) {
        final String id = message.getQueryParameter("id");
        String data = message.getQueryParameter("data");
        if ("reply".equals(message.getHost())) {
            CallBackFunction function = callbacks.remove(id);
            if (function != null) {
                function.onCallBack(data);
            }
            return;
        }
        BridgeHandler handler = handlers.get(message.getHost());
        (handler != null ? handler : defaultHandler).handler(data, answer ->
                loadUrl("javascript:bridge.reply(" + JSONObject.quote(id) + "," + JSONObject.quote(answer) + ")"));
    }
}
