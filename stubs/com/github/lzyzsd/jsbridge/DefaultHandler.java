// Stand-in for JsBridge's DefaultHandler (no registry serves JsBridge): takes messages no handler is
// registered for, and answers them with nothing.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
    }
}
