/*
 * Empty subclass that places AbsWXPayCallbackActivity in this package; all behavior is inherited.
 */
package game.miplus.handwriting.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
