/*
 * Empty subclass that places AbsWXCallbackActivity in this package; all behavior is inherited.
 */
package game.miplus.handwriting.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
