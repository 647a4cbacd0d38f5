/*
 * Calls the user identity API off the UI thread and turns the outcome into "ok" or "fail". The
 * returned data object is fetched but not read. No onPostExecute is defined, so the result stays
 * inside the task.
 */
package com.mitezo.bj_wifi_truck.gui.login;

import android.app.Activity;
import android.os.AsyncTask;

import com.mitezo.bj_wifi_truck.App;
import com.mitezo.bj_wifi_truck.api.Api;
import com.mitezo.casa.exception.ApiException;
import com.mitezo.casa.exception.NetworkException;

public class GetUserIdentityAsync extends AsyncTask<String, Integer, String> {
    private static final String TAG = GetUserIdentityAsync.class.getSimpleName();
    private static final String TAG_USER_TYPE = "userType";

    private Activity mActivity;
    private App mApp;

    public GetUserIdentityAsync(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected String doInBackground(String... number) {
        // The App reference is taken here on the worker thread; the constructor does not set it.
        mApp = (App) mActivity.getApplicationContext();

        String msg;

        try {
            Api.getInstance().getUserIdentity().getAsJsonObject("data");
            msg = "ok";

        } catch (NetworkException e) {
            e.printStackTrace();
            msg = "fail";

        } catch (ApiException e) {
            e.printStackTrace();
            msg = "fail";
        }

        return msg;
    }

}
