// Stand-in for the app runtime's Weex engine (the runtime does not run here): the module base that
// plug-ins extend.
package com.taobao.weex;

import android.content.Intent;

public class WXSDKEngine {
    /** A page's module: it gets the page's instance and activity results, and dies with the page. */
    public abstract static class DestroyableModule {
        public WXSDKInstance mWXSDKInstance;
        public WXSDKInstance mUniSDKInstance;

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        public abstract void destroy();
    }
}
