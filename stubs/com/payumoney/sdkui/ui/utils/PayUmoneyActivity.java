// Stand-in for the PayUmoney payment SDK, which no registry serves: its payment screen, which
// shows nothing and at once answers RESULT_OK with a TransactionResponse. The answer is
// CANCELLED, or SUCCESSFUL when the intent names a paid payment id (see
// PayUmoneyFlowManager.answerPaidForTest); a paid answer's payuResponse has a "result" object
// with paymentId, mode, status, email, phone, amount and txnid.
package com.payumoney.sdkui.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.payumoney.core.entity.TransactionResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class PayUmoneyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        @SuppressWarnings("unchecked")
        Map<String, String> params = (Map<String, String>) getIntent().getSerializableExtra(PayUmoneyFlowManager.EXTRA_PARAMS);
        String paymentId = getIntent().getStringExtra(PayUmoneyFlowManager.EXTRA_PAID_PAYMENT_ID);
        TransactionResponse response;
        try {
            if (paymentId != null) {
                JSONObject result = new JSONObject()
                        .put("paymentId", paymentId)
                        .put("mode", "CC")
                        .put("status", "success")
                        .put("email", params.get("email"))
                        .put("phone", params.get("phone"))
                        .put("amount", params.get("amount"))
                        .put("txnid", params.get("txnid"));
                response = new TransactionResponse(TransactionResponse.TransactionStatus.SUCCESSFUL,
                        "{\"status\":0,\"message\":\"payment successful\",\"result\":" + result + "}");
            } else {
                response = new TransactionResponse(TransactionResponse.TransactionStatus.CANCELLED,
                        "{\"status\":-1,\"message\":\"payment cancelled by user\",\"result\":null}");
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        setResult(RESULT_OK, new Intent().putExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE, response));
        finish();
    }
}
