/*
 * Lists the buyable plans as rows with a name, a price and a radio button, and keeps a single
 * selection by index instead of through a RadioGroup. Clicking a row's button stores that row's
 * position and invalidates the list, so every visible row is redrawn and only the stored position
 * stays checked. getSelectedPosition hands that index to whoever reads the choice.
 */
package com.mitezo.bj_wifi_truck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.component.OrderRecord;

import java.util.List;

/**
 * 类功能介绍：流量套餐选择适配器
 */
public class OrderBuyAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<OrderRecord> mOrderList;
    /**
     * The first plan is preselected, as the submit button uses the index without a check; -1 when
     * there is no plan.
     */
    private int mSelectedPosition;

    public OrderBuyAdapter(Context context, List<OrderRecord> orderList) {
        mOrderList = orderList;
        mInflater = LayoutInflater.from(context);
        // Example: an empty list gives -1 and a list of three plans gives 0.
        mSelectedPosition = orderList.isEmpty() ? -1 : 0;
    }

    @Override
    public int getCount() {
        return mOrderList.size();
    }

    @Override
    public Object getItem(int position) {
        return mOrderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_order_buy, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.textTitle = (TextView) convertView.findViewById(R.id.txtViewTitle);
            viewHolder.textPrice = (TextView) convertView.findViewById(R.id.txtViewPrice);
            viewHolder.radioBtnOrder = (RadioButton) convertView.findViewById(R.id.radioBtnOrder);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        OrderRecord record = mOrderList.get(position);

        viewHolder.textTitle.setText(record.getName());
        viewHolder.textPrice.setText(record.getDescription());
        // The checked state is recomputed from mSelectedPosition on every draw, because a recycled
        // row's button keeps its last state.
        viewHolder.radioBtnOrder.setChecked(position == mSelectedPosition);
        // A new listener is set on every bind and replaces the old one, so a click always records
        // the position the row shows now.
        viewHolder.radioBtnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectedPosition = position;
                // Redraws every row so the button checked before is cleared through the setChecked
                // above.
                notifyDataSetInvalidated();
            }
        });

        return convertView;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    private class ViewHolder {
        TextView textTitle;             // 套餐名称
        TextView textPrice;             // 套餐价格
        RadioButton radioBtnOrder;      // 选择套餐按钮
    }
}
