// Stand-in for the app runtime's Weex page instance (the runtime does not run here): the page's
// context and the modules created for the page.
package com.taobao.weex;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXSDKInstance {
    private final Context context;
    public final List<WXSDKEngine.DestroyableModule> modules = new ArrayList<>();

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Gives a new module this page's instance, as the runtime does when the script first calls it. */
    public <T extends WXSDKEngine.DestroyableModule> T createModule(T module) {
        module.mWXSDKInstance = this;
        module.mUniSDKInstance = this;
        modules.add(module);
        return module;
    }
}
