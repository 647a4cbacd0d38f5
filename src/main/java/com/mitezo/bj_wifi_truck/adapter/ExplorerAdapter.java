/*
 * Lists WrapFile entries for a file browser, one row per entry with an icon, name, size and
 * modified time. Rows are recycled through a ViewHolder kept in the view's tag, so findViewById
 * runs only when a row is first inflated. The list is held by reference, so changes to it show
 * only after notifyDataSetChanged is called on this adapter.
 */
package com.mitezo.bj_wifi_truck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.gui.tf.FileUtils;
import com.mitezo.bj_wifi_truck.gui.tf.WrapFile;

import java.util.List;

/**
 * 类功能介绍：文件浏览适配器，显示名称、大小和修改时间
 */
public class ExplorerAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<WrapFile> mFileList;

    public ExplorerAdapter(Context context, List<WrapFile> fileList) {
        mFileList = fileList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mFileList.size();
    }

    @Override
    public WrapFile getItem(int position) {
        return mFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated against parent for its layout params but not attached, because the list
            // attaches the returned view itself.
            convertView = mInflater.inflate(R.layout.item_explorer, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.imageViewIcon = (ImageView) convertView.findViewById(R.id.imageViewIcon);
            viewHolder.textName = (TextView) convertView.findViewById(R.id.txtViewName);
            viewHolder.textSize = (TextView) convertView.findViewById(R.id.txtViewSize);
            viewHolder.textTime = (TextView) convertView.findViewById(R.id.txtViewTime);

            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries the holder that was set in the branch above when it
            // was first inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        WrapFile wrapFile = mFileList.get(position);

        // Every field is set on each call, because a recycled row still shows the previous entry's
        // icon and text.
        viewHolder.imageViewIcon.setImageResource(wrapFile.isDirectory()
                ? android.R.drawable.ic_menu_more : android.R.drawable.ic_menu_agenda);
        viewHolder.textName.setText(wrapFile.getName());
        // Folders have no size, and the two roots have no backing file, so no time either.
        viewHolder.textSize.setText(wrapFile.isDirectory() ? "" : FileUtils.getFileSize(wrapFile.length()));
        viewHolder.textTime.setText(wrapFile.isExplorerRoot() ? "" : FileUtils.getFileTime(wrapFile.lastModified()));

        return convertView;
    }

    /**
     * Holds the four row views so that each inflated row looks them up only once.
     */
    private class ViewHolder {
        ImageView imageViewIcon;        // 文件夹或文件图标
        TextView textName;              // 文件名称
        TextView textSize;              // 文件大小
        TextView textTime;              // 修改时间
    }
}
