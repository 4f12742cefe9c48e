// Stand-in for the Alipay SDK's PayTask (billing; not served by any registry). Nothing is paid:
// payV2 always answers resultStatus "6001" (the user cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "Payment cancelled (no payment service in this build)");
        return result;
    }
}
