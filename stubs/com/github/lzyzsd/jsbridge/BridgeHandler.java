// Stand-in for JsBridge's BridgeHandler (no registry serves JsBridge): handles one message from the page.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
