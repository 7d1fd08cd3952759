/*
 * Parses one page of game payment history into PaymentTransaction objects plus a nextPage number.
 * Each element of result.data becomes one transaction, added in array order, with eleven fields
 * copied as strings.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.model.local.payment.PaymentTransaction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamePaymentHistoryRes extends MiteRexRes {
    private int nextPage;
    /**
     * Created up front, so the getter returns an empty list rather than null when the response
     * fails or has no data.
     */
    private List<PaymentTransaction> paymentTransactionList = new ArrayList<>();

    public GamePaymentHistoryRes(String jsonString) throws JSONException {
        super(jsonString);
        if (isSuccess()) {
            if (result.has("nextPage")) {
                // getInt throws if nextPage cannot be read as an int, and that aborts the
                // constructor; an absent key leaves it at 0.
                nextPage = result.getInt("nextPage");
            }
            if (result.has("data") && result.get("data") instanceof JSONArray) {
                JSONArray dataArr = result.getJSONArray("data");
                int dataLength = dataArr.length();
                for (int i = 0; i < dataLength; i++) {
                    // getJSONObject throws if any element is not an object, so one bad entry
                    // aborts parsing of the whole page.
                    JSONObject obj = dataArr.getJSONObject(i);
                    PaymentTransaction pTrans = new PaymentTransaction();
                    // Every field, numeric ones like coin and totalCoin included, is read with
                    // optString, so 500 becomes "500" and a missing key becomes an empty string.
                    pTrans.result = obj.optString("result");
                    pTrans.sourceValue = obj.optString("sourceValue");
                    pTrans.transactionId = obj.optString("transactionId");
                    pTrans.source = obj.optString("source");
                    pTrans.sourceName = obj.optString("sourceName");
                    pTrans.totalCoin = obj.optString("totalCoin");
                    pTrans.coin = obj.optString("coin");
                    pTrans.userName = obj.optString("userName");
                    pTrans.type = obj.optString("type");
                    pTrans.date = obj.optString("date");
                    pTrans.paymentType = obj.optString("paymentType");
                    paymentTransactionList.add(pTrans);
                }
            }
        }
    }

    public List<PaymentTransaction> getPaymentTransactionList() {
        return paymentTransactionList;
    }

    public int getNextPage() {
        return nextPage;
    }
}
