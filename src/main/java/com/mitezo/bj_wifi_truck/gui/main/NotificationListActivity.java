/*
 * Screen that downloads the notification list once on creation and shows each entry's time, title
 * and content. onCreate builds the adapter before initView attaches it to the ListView, then
 * loadNotificationList shows a loading indicator and submits a ThreadListener task to Run, whose
 * call() performs the request. On success the loaded JSON array replaces the adapter data and the
 * App's new-notification flag is cleared; on failure only the indicator is removed and the list
 * stays empty.
 */
package com.mitezo.bj_wifi_truck.gui.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitezo.bj_wifi_truck.App;
import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.api.Api;
import com.mitezo.bj_wifi_truck.gui.BaseActivity;
import com.mitezo.bj_wifi_truck.util.Animation;
import com.mitezo.casa.thread.Run;
import com.mitezo.casa.thread.ThreadListener;

public class NotificationListActivity extends BaseActivity {

    private static final String TAG = NotificationListActivity.class
            .getSimpleName();

    private Context mContext;
    private App mApp;
    private ListView mListView;// 通知列表
    private NotificationAdapter mNotificationAdapter;// 通知列表适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mApp = (App) getApplicationContext();
        setContentView(R.layout.activity_notification_list);

        // Created before initView, which hands this adapter to the ListView.
        mNotificationAdapter = new NotificationAdapter(mContext);
        initView();
        loadNotificationList();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.notification_list);
        mListView.setAdapter(mNotificationAdapter);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                Animation.getPageSlideOutAnim(NotificationListActivity.this);
            }
        });
    }

    /**
     * A single request per screen opening; nothing here reloads the list later.
     */
    private void loadNotificationList() {
        String title = "正在加载...";
        String message = "系统正在处理您的请求";
        startLoad(title, message);
        ThreadListener<JsonObject> task = new ThreadListener<JsonObject>() {

            @Override
            public void onSuccess(JsonObject result) {
                // The loading indicator is stopped on both success and failure, so it never stays
                // up after the request ends.
                stopLoad();

                if (mNotificationAdapter != null) {
                    // Clearing the flag once the list has loaded is what removes the dot on the
                    // main screen's menu button and the marker in the side menu, next time they
                    // refresh.
                    mApp.setNewNotification(false);
                    // The response is expected to hold its entries under "data"; that array
                    // becomes the adapter's whole data set.
                    JsonArray data = result.getAsJsonArray("data");
                    mNotificationAdapter.setData(data);
                }
            }

            @Override
            public void onFail(Throwable ex) {
                // On failure the adapter keeps null data, so getCount returns 0 and the list shows
                // no rows.
                ex.printStackTrace();
                stopLoad();
            }

            @Override
            public JsonObject call() throws Exception {
                // Runs inside the Run task, away from the code that starts it, and its result is
                // passed to onSuccess.
                return Api.getInstance().notificationList();
            }
        };

        // Run.getInstance() performs call() and then reports through onSuccess or onFail.
        Run.getInstance().submit(task);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 通知列表适配器
    private class NotificationAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        /**
         * Stays null until the first successful load; every read must go through getCount's null
         * check.
         */
        private JsonArray data;

        public NotificationAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        public void setData(JsonArray data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // No data yet means zero rows rather than an exception.
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;

            // New rows cache their three TextViews in a ViewHolder tag; recycled rows reuse it,
            // skipping the lookups.
            if (convertView == null) {
                view = layoutInflater.inflate(R.layout.view_notification,
                        parent, false);
                holder = new ViewHolder();
                holder.notificationTimeTextView = (TextView) view
                        .findViewById(R.id.notification_time);
                holder.notificationTitleTextView = (TextView) view
                        .findViewById(R.id.notification_title);
                holder.notificationContentTextView = (TextView) view
                        .findViewById(R.id.notification_content);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // Each array element must be an object with "create_time", "title" and "content"
            // readable as strings.
            JsonObject notificationData = data.get(position).getAsJsonObject();
            String notificationTime = notificationData.get("create_time")
                    .getAsString();
            holder.notificationTimeTextView.setText(notificationTime);
            String notificationTitle = notificationData.get("title")
                    .getAsString();
            holder.notificationTitleTextView.setText(notificationTitle);
            String notificationContent = notificationData.get("content")
                    .getAsString();
            holder.notificationContentTextView.setText(notificationContent);
            return view;
        }

        private class ViewHolder {
            public TextView notificationTimeTextView;
            public TextView notificationTitleTextView;
            public TextView notificationContentTextView;
        }
    }

}
