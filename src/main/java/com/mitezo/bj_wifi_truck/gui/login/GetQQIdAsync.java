/*
 * Turns an access token into the account's open id by calling the QUERY_QQ_ID endpoint, stores the
 * id in App, and on success starts CheckRegisteredAsync with it. The background step returns one
 * of three status codes instead of throwing. onPostExecute uses that code either to continue the
 * login chain or to show a toast and close the activity. mQQId carries the id from doInBackground
 * to onPostExecute, and AsyncTask makes that field visible across its two threads.
 */
package com.mitezo.bj_wifi_truck.gui.login;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mitezo.bj_wifi_truck.App;
import com.mitezo.casa.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class GetQQIdAsync extends AsyncTask<String, Void, Integer> {
    private static final String TAG = GetQQIdAsync.class.getSimpleName();

    public static final String QUERY_QQ_ID = "https://graph.qq.com/oauth2.0/me?access_token=%s";
    public static final String TAG_OPEN_ID = "openid";
    private static final int CONNECTION_TIMEOUT = 10000;

    /**
     * Internal result codes of doInBackground. Only NO_EXCEPTION leads on to CheckRegisteredAsync;
     * EXCEPTION_SOCKET_TIMEOUT only changes the toast text.
     */
    private static final int NO_EXCEPTION = 0;
    private static final int EXCEPTION_SOCKET_TIMEOUT = 1;
    private static final int EXCEPTION_UNKNOWN = 2;

    private Activity mActivity;
    private App mApp;
    private String mQQId;

    public GetQQIdAsync(Activity activity) {
        mActivity = activity;
        mApp = (App) mActivity.getApplicationContext();
    }


    @Override
    protected Integer doInBackground(String... token) {
        int errorStatus = NO_EXCEPTION;
        // Only the first argument is used; it becomes the access_token query value.
        String access_token = token[0];

        String serverUrl = String.format(QUERY_QQ_ID, access_token);

        HttpParams httpParameters = new BasicHttpParams();

        // Socket read timeout in milliseconds.
        HttpConnectionParams.setSoTimeout(httpParameters, CONNECTION_TIMEOUT);

        HttpClient httpclient = new DefaultHttpClient(httpParameters);
        HttpGet request = new HttpGet();

        // A malformed url leaves website null, and no status is set at this point.
        URI website = null;
        try {
            website = new URI(serverUrl);
        } catch (URISyntaxException e) {
            e.getStackTrace();
        }
        request.setURI(website);

        try {
            HttpResponse response = httpclient.execute(request);
            BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            // Only the first line of the body is read. An empty body gives null, and the exception
            // from replace falls to the generic catch as EXCEPTION_UNKNOWN.
            String line = in.readLine();
            // Result as: callback( {"client_id":"APP_ID","openid":"OPEN_ID"} );
            line = line.replace("callback(", "");
            // Every ')' in the line is removed, not just the closing one. The example above
            // becomes " {...} ;", leaving the object for JSONObject.
            line = line.replace(")", "");

            // get QQ openid
            try {
                JSONObject jsonObject = new JSONObject(line);
                mQQId = jsonObject.getString(TAG_OPEN_ID);
                Logger.d(TAG, "QQ id: %s", mQQId);

                // The id is stored in App before the status is returned.
                mApp.setThirdPartyUserIdQQ(mQQId);
            } catch (JSONException e) {
                // an error payload has no openid
                e.printStackTrace();
                errorStatus = EXCEPTION_UNKNOWN;
            }
            // After an exception the reader is not closed here. The connection manager shutdown
            // below still runs on every path, because every exception is caught.
            in.close();

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            errorStatus = EXCEPTION_SOCKET_TIMEOUT;

        } catch (Exception e) {
            e.printStackTrace();
            errorStatus = EXCEPTION_UNKNOWN;
        }

        httpclient.getConnectionManager().shutdown();
        return errorStatus;
    }

    @Override
    protected void onPostExecute(Integer errorStatus) {
        // On success the openid is passed to CheckRegisteredAsync, together with the strings "1"
        // and "true".
        if(errorStatus == NO_EXCEPTION) {
            // Check whether this QQ account is registered
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new CheckRegisteredAsync(mActivity).execute(mQQId, String.valueOf(1), String.valueOf(true));
                }
            });
        }
        else {
            // Any failure ends the activity after the toast, so nothing is retried here.
            String msg;
            if(errorStatus == EXCEPTION_SOCKET_TIMEOUT) {
                msg = "GetQQIdAsync socket timeout";

            } else {
                msg = "Environment setting error";
            }

            Toast.makeText(mActivity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            mActivity.finish();
        }
    }
}
