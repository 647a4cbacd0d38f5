/*
 * Shows past orders as rows of account, date, plan name and price, each a String taken straight
 * from an OrderHistoryRecord. Row views are inflated once and then reused through the ViewHolder
 * kept in the view's tag. The list is held by reference, not copied.
 */
package com.mitezo.bj_wifi_truck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.component.OrderHistoryRecord;

import java.util.List;

/**
 * 类功能介绍：订单历史列表适配器
 */
public class OrderHistoryAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<OrderHistoryRecord> mHistoryList;

    public OrderHistoryAdapter(Context context, List<OrderHistoryRecord> historyList) {
        mHistoryList = historyList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mHistoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return mHistoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_order_history, parent, false);

            viewHolder = new ViewHolder();
            // textId is bound to the txtViewAccount view, so the record's id appears in the
            // account field.
            viewHolder.textId = (TextView) convertView.findViewById(R.id.txtViewAccount);
            viewHolder.textDate = (TextView) convertView.findViewById(R.id.txtViewDate);
            viewHolder.textTitle = (TextView) convertView.findViewById(R.id.txtViewTitle);
            viewHolder.textPrice = (TextView) convertView.findViewById(R.id.txtViewPrice);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // position runs from 0 to getCount() - 1, which comes from the current size of the list.
        OrderHistoryRecord record = mHistoryList.get(position);

        // The strings go in as stored, and a null one shows as empty text.
        viewHolder.textId.setText(record.getId());
        viewHolder.textDate.setText(record.getDate());
        viewHolder.textTitle.setText(record.getTitle());
        viewHolder.textPrice.setText(record.getPrice());

        return convertView;
    }

    /**
     * Created once per inflated row and read back through getTag when the row is reused.
     */
    private class ViewHolder {
        TextView textId;                // 账号
        TextView textDate;              // 购买日期
        TextView textTitle;             // 套餐名称
        TextView textPrice;             // 价格
    }
}
