/*
 * Shows one row per FlowDailyRecord: the day of the month followed by 日, and that day's usage
 * turned into text by Util.convertQuotaUnit. Rows are reused through a ViewHolder stored in the
 * view tag, so view lookups happen only when a row is first inflated.
 */
package com.mitezo.bj_wifi_truck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.component.FlowDailyRecord;
import com.mitezo.bj_wifi_truck.util.Util;

import java.util.List;

/**
 * 类功能介绍：本月每日流量列表适配器
 */
public class FlowListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<FlowDailyRecord> mRecordList;

    public FlowListAdapter(Context context, List<FlowDailyRecord> recordList) {
        mRecordList = recordList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mRecordList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the record as Object, so callers cast it to FlowDailyRecord.
        return mRecordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation and lookups run only for a new row; a recycled convertView gets its holder
        // back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_flow_daily, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.textDay = (TextView) convertView.findViewById(R.id.txtViewDay);
            viewHolder.textUsage = (TextView) convertView.findViewById(R.id.txtViewUsage);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        FlowDailyRecord record = mRecordList.get(position);

        // Example: a record for day 5 shows "5日".
        viewHolder.textDay.setText(record.getDay() + "日");
        // The record keeps usage as an int, and only Util.convertQuotaUnit decides its unit and
        // text.
        viewHolder.textUsage.setText(Util.convertQuotaUnit(record.getUsage()));

        return convertView;
    }

    private class ViewHolder {
        TextView textDay;               // 日期
        TextView textUsage;             // 当日用量
    }
}
