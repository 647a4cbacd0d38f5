/*
 * Shows a list of payment methods as a single-choice list. getView inflates an item_payment row
 * only when no recycled view is given, keeps its child views in a ViewHolder stored as the row's
 * tag, and fills the icon, title, description and radio state from the PayMethod at that position.
 * The chosen index lives in mSelectedPosition and changes only when a row's radio button is
 * tapped; the list is then invalidated so only the row at that index redraws as checked. Callers
 * read the choice through getSelectedPosition.
 */
package com.mitezo.bj_wifi_truck.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.component.PayMethod;

import java.util.List;

/**
 * 类功能介绍：支付方式适配器
 *
 */
public class PayMethodAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<PayMethod> mMethodList;
    /**
     * With an empty list this still reports 0, so callers should check getCount before using it as
     * an index.
     */
    private int mSelectedPosition = 0;          // 设置默认选择第一项

    public PayMethodAdapter(Context context, List<PayMethod> methodList) {
        mContext = context;
        mMethodList = methodList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mMethodList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMethodList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the PayMethod
        // itself.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is nothing to recycle; otherwise the holder set by
        // setTag below is reused and no findViewById runs.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_payment, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.imageViewIcon = (ImageView) convertView.findViewById(R.id.imageViewMethod);
            viewHolder.textTitle = (TextView) convertView.findViewById(R.id.txtViewTitle);
            viewHolder.textDescription = (TextView) convertView.findViewById(R.id.txtViewDescription);
            viewHolder.radioBtnMethod = (RadioButton) convertView.findViewById(R.id.radioBtnMethod);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PayMethod method = mMethodList.get(position);

        // getImage is used as a drawable resource id resolved through the adapter's Context.
        Drawable drawImage = mContext.getResources().getDrawable(method.getImage());
        viewHolder.imageViewIcon.setImageDrawable(drawImage);
        viewHolder.textTitle.setText(method.getTitle());
        viewHolder.textDescription.setText(method.getDescription());
        // Set on every bind because a recycled row may still carry the checked state of the row it
        // showed before.
        viewHolder.radioBtnMethod.setChecked(position == mSelectedPosition);
        // The listener is replaced on each bind so it captures this row's position and not that of
        // an earlier row.
        viewHolder.radioBtnMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectedPosition = position;
                // Redraws every visible row so the previously checked button clears and only the
                // new position shows checked.
                notifyDataSetInvalidated();
            }
        });

        return convertView;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    private class ViewHolder {
        ImageView imageViewIcon;        // 支付方式图标
        TextView textTitle;             // 支付方式名称
        TextView textDescription;       // 支付方式描述
        RadioButton radioBtnMethod;     // 选择支付方式按钮
    }
}
