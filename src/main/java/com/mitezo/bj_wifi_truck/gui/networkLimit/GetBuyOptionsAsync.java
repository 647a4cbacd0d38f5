/*
 * Fetches the data-plan options that can be bought and hands them to FlowBuyActivity by broadcast.
 * doInBackground reads the "data" array of the price-plan response and turns each element's id,
 * title and price strings into an OrderRecord. A network or API exception only stops the loop, so
 * the broadcast is still sent with whatever was collected, possibly nothing. The activity then
 * always ends its loading state.
 */
package com.mitezo.bj_wifi_truck.gui.networkLimit;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitezo.bj_wifi_truck.api.Api;
import com.mitezo.bj_wifi_truck.component.OrderRecord;
import com.mitezo.casa.exception.ApiException;
import com.mitezo.casa.exception.NetworkException;

import java.util.ArrayList;

/**
 * 查詢有哪些流量可購買的選項
 */
public class GetBuyOptionsAsync extends AsyncTask<Void, Void, Void> {
    private static final String TAG = GetBuyOptionsAsync.class.getSimpleName();

    private static final String TAG_ITEM_ID = "id";
    private static final String TAG_ITEM_TITLE = "title";
    private static final String TAG_ITEM_PRICE = "price";

    private final Activity mActivity;
    private ArrayList<OrderRecord> mOrderBuyList = new ArrayList<>();

    public GetBuyOptionsAsync(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected Void doInBackground(final Void... params) {

        try {
            JsonArray data = Api.getInstance()
                    .getPricePlanItem()
                    .getAsJsonArray("data");
            int size = data.size();
            // Each element must have id, title and price fields, because get on a missing field
            // gives null before getAsString is called.
            for (int i = 0; i < size; i++) {
                JsonObject jsonElement = data.get(i).getAsJsonObject();

                String id = jsonElement.get(TAG_ITEM_ID).getAsString();
                String title = jsonElement.get(TAG_ITEM_TITLE).getAsString();
                String price = jsonElement.get(TAG_ITEM_PRICE).getAsString();

                OrderRecord record = new OrderRecord(id, title, price);
                mOrderBuyList.add(record);
            }
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (ApiException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();
        intent.setAction(FlowBuyActivity.TAG_QUERY_BUY_ITEM);
        // Setting the package limits delivery to receivers in this app.
        intent.setPackage(mActivity.getPackageName());
        intent.putExtra(FlowBuyActivity.BUY_ITEM_RETURN_DATA, mOrderBuyList);
        mActivity.sendBroadcast(intent);
        // Nothing is done in onPostExecute; the broadcast sent above is the only way the result
        // reaches the screen.
        return null;
    }
}
