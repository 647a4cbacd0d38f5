/*
 * Fetches the user's purchase history in the background and sends it out as a broadcast. Each
 * element of the response's "data" array becomes an OrderHistoryRecord. The record takes its date,
 * title and price from the element and its id from the phone number stored in App. A network or
 * API exception only stops the loop, so the broadcast is still sent with the records gathered so
 * far, possibly none. The action and extra key are string literals, so any receiver must use
 * exactly the same strings.
 */
package com.mitezo.bj_wifi_truck.gui.networkLimit;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitezo.bj_wifi_truck.App;
import com.mitezo.bj_wifi_truck.api.Api;
import com.mitezo.bj_wifi_truck.component.OrderHistoryRecord;
import com.mitezo.casa.exception.ApiException;
import com.mitezo.casa.exception.NetworkException;

import java.util.ArrayList;

/**
 * 查詢訂單歷史紀錄
 */
public class GetOrderHistoryAsync extends AsyncTask<Void, Void, Void> {
    private static final String TAG = GetOrderHistoryAsync.class.getSimpleName();

    private static String TAG_ITEM_DATE = "date";
    private static String TAG_ITEM_TITLE = "title";
    private static String TAG_ITEM_PRICE = "price";

    private final Activity mActivity;
    private ArrayList<OrderHistoryRecord> mOrderHistoryList = new ArrayList<>();
    private App mApp;

    /**
     * The application context is cast to App, so this task can only be built from an activity of
     * an application whose class is App.
     */
    public GetOrderHistoryAsync(Activity activity) {
        mActivity = activity;
        mApp = (App)mActivity.getApplicationContext();
    }

    @Override
    protected Void doInBackground(final Void... params) {

        try {
            JsonArray data = Api.getInstance()
                    .getBuyHistory()
                    .getAsJsonArray("data");
            int size = data.size();
            for (int i = 0; i < size; i++) {
                JsonObject jsonElement = data.get(i).getAsJsonObject();

                // Every record gets the same id, the stored phone number, rather than any field
                // from the response.
                String id = mApp.getUserPhoneNumber();
                // Each element must carry date, title and price, because get on a missing field
                // gives null before getAsString is called.
                String date = jsonElement.get(TAG_ITEM_DATE).getAsString();
                String title = jsonElement.get(TAG_ITEM_TITLE).getAsString();
                String price = jsonElement.get(TAG_ITEM_PRICE).getAsString();

                OrderHistoryRecord record = new OrderHistoryRecord(id, date, title, price);
                mOrderHistoryList.add(record);
            }
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (ApiException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();
        intent.setAction("tagOrderHistoryItem");
        // Setting the package limits delivery to receivers in this app.
        intent.setPackage(mActivity.getPackageName());
        intent.putExtra("orderHistoryReturnData", mOrderHistoryList);
        mActivity.sendBroadcast(intent);
        // Like GetBuyOptionsAsync, this task returns its result only through the broadcast above.
        return null;
    }
}
