// Stand-in for the Alipay SDK's PayTask: no Alipay app or service can be reached here, so payV2 answers as the SDK does for
// an unpaid order (resultStatus 4000, with a memo giving the reason). Nothing in the app or its start sets resultStatus;
// only a test's own code changes it (by reflection) to make it answer paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String resultStatus = "4000";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status = resultStatus;
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        result.put("memo", status.equals("9000") ? "" : "Alipay cannot be reached, so no payment was made");
        result.put("result", "");
        return result;
    }
}
