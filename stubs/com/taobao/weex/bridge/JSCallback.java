// Stand-in for the app runtime's Weex callback (the runtime does not run here): a script function
// handed to a module; the runtime implements it.
package com.taobao.weex.bridge;

public interface JSCallback {
    /**
     * Weex's interface also declares invoke(Object); this stub has only this method.
     */
    void invokeAndKeepAlive(Object data);
}
