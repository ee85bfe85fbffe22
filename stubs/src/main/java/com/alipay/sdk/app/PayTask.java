/*
 * Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask): no payment can be made here,
 * so every payment ends unpaid, as if the user cancelled it (resultStatus "6001"). Only a test may
 * make it answer paid ("9000"), through setAnswerPaid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean answerPaid;

    public PayTask(Activity activity) {
    }

    /** For tests only: makes later payV2 calls answer paid (true) or unpaid (false). */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    /**
     * Returns at once and ignores showLoading, whereas Alipay's payV2 opens its checkout and
     * blocks until it ends.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (answerPaid) {
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
        }
        return result;
    }
}
