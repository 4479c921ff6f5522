// Stand-in for the PayUmoney payment SDK, which no registry serves: starts the stand-in payment
// screen, PayUmoneyActivity, for a result. Every payment is answered cancelled (unpaid), except
// the next one after a test calls answerPaidForTest.
package com.payumoney.sdkui.ui.utils;

import android.app.Activity;
import android.content.Intent;

import com.payumoney.core.PayUmoneySdkInitializer;

/**
 * The paid id is read and cleared under the class lock, so one flow gets it; params and id travel
 * as extras.
 */
public class PayUmoneyFlowManager {

    public static final int REQUEST_CODE_PAYMENT = 10000;
    public static final String INTENT_EXTRA_TRANSACTION_RESPONSE = "INTENT_EXTRA_TRANSACTION_RESPONSE";

    static final String EXTRA_PARAMS = "params";
    static final String EXTRA_PAID_PAYMENT_ID = "paidPaymentId";

    private static String paidPaymentId;

    /** For tests only: the next payment flow started is answered paid, with this payment id. */
    public static synchronized void answerPaidForTest(String paymentId) {
        paidPaymentId = paymentId;
    }

    public static void startPayUMoneyFlow(PayUmoneySdkInitializer.PaymentParam paymentParam, Activity activity,
                                          int style, boolean overrideResultScreen) {
        String paymentId;
        synchronized (PayUmoneyFlowManager.class) {
            paymentId = paidPaymentId;
            paidPaymentId = null;
        }
        Intent intent = new Intent(activity, PayUmoneyActivity.class)
                .putExtra(EXTRA_PARAMS, paymentParam.getParams())
                .putExtra(EXTRA_PAID_PAYMENT_ID, paymentId);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
