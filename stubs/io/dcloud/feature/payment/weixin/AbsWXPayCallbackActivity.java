// Stand-in for the app runtime's WeChat payment callback (payment is not rebuilt here): it answers
// unpaid (RESULT_CANCELED) and closes on start.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXPayCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
