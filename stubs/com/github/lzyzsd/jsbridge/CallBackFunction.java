// Stand-in for JsBridge's CallBackFunction (no registry serves JsBridge): takes an answer.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
