/*
 * Renders device setting rows of two kinds, device type items and link mode items, from one layout
 * with a title, an icon to its left and an arrow. Clickable rows show the arrow and forward taps
 * to the adapter's Handler through small listener classes, and clickable device type rows for VI
 * also get a long click listener. Row lookup comes from ModelListAdapter, whose getItem is used
 * unchanged.
 */
package com.zaltedex.mpos.sdk.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltedex.mpos.sdk.R;
import com.zaltedex.mpos.sdk.adapter.model.BaseListItem;
import com.zaltedex.mpos.sdk.adapter.model.DeviceLinkModeListItem;
import com.zaltedex.mpos.sdk.adapter.model.DeviceTypeListItem;
import com.zaltedex.mpos.sdk.enums.DeviceTypeEnum;

/**
 * 设备设置适配器
 */
public final class DeviceSettingAdapter extends ModelListAdapter {
    /**
     * Field initializers run after the ModelListAdapter constructor, so activity is already set
     * when this drawable is loaded.
     */
    private final Drawable icon = this.activity.getResources().getDrawable(R.drawable.sdk_pos_3);

    public DeviceSettingAdapter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public final int getCount() {
        // Unlike the parent, this count ignores hasExtraItem and is exactly the list size.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getViewTypeCount() {
        // 设置所有item的种类数
        return 2;
    }

    @Override
    public final int getItemViewType(int position) {
        // Items of neither kind fall back to type 0; every value returned must stay below
        // getViewTypeCount, which is 2.
        if (getItem(position) instanceof DeviceTypeListItem) {
            return 0;
        }
        if (getItem(position) instanceof DeviceLinkModeListItem) {
            return 1;
        }
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        SettingViewHolder holder = null;
        // Both types inflate the same layout and fill the same holder fields; the ListView only
        // passes back a convertView of the same view type, so its tag holds a SettingViewHolder.
        if (convertView == null) {
            holder = new SettingViewHolder();
            switch (type) {
                case 0: {
                    convertView = this.activity.getLayoutInflater().inflate(R.layout.sdk_item_device_setting_list, null);
                    holder.titleView = (TextView) convertView.findViewById(R.id.txtDevice);
                    holder.arrowView = (ImageView) convertView.findViewById(R.id.btnArrRight);
                    break;
                }
                case 1: {
                    convertView = this.activity.getLayoutInflater().inflate(R.layout.sdk_item_device_setting_list, null);
                    holder.titleView = (TextView) convertView.findViewById(R.id.txtDevice);
                    holder.arrowView = (ImageView) convertView.findViewById(R.id.btnArrRight);
                    break;
                }
            }
            convertView.setTag(holder);
        } else {
            holder = (SettingViewHolder) convertView.getTag();
        }

        Object obj = getItem(position);

        switch (type) {
            case 0: {
                // Type 0 rows must carry a DeviceTypeEnum in data, otherwise this cast throws
                // ClassCastException.
                BaseListItem item = (BaseListItem) obj;
                holder.titleView.setText(item.title);
                final Drawable icon = this.activity.getResources().getDrawable(item.icoId);
                if (icon != null) {
                    // setCompoundDrawables needs explicit bounds, so the drawable is sized to its
                    // intrinsic width and height.
                    icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                    holder.titleView.setCompoundDrawables(icon, null, null, null);
                }
                DeviceTypeEnum dt = (DeviceTypeEnum) item.data;
                // The long click listener is cleared first because a recycled view may still hold
                // one from an earlier VI row.
                convertView.setOnLongClickListener(null);
                if (item.clickable) {
                    holder.arrowView.setVisibility(View.VISIBLE);

                    convertView.setOnClickListener(new SettingItemClickListener(this, item));
                    if (dt == DeviceTypeEnum.VI) {
                        convertView.setOnLongClickListener(new SettingItemLongClickListener(this, item));
                    }
                } else {
                    // Non-clickable rows drop both the arrow and any click listener left over from
                    // a recycled view.
                    holder.arrowView.setVisibility(View.GONE);
                    convertView.setOnClickListener(null);
                }
                break;
            }
            case 1: {
                BaseListItem item = (BaseListItem) obj;
                holder.titleView.setText(item.title);
                final Drawable icon = this.activity.getResources().getDrawable(item.icoId);
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                holder.titleView.setCompoundDrawables(icon, null, null, null);
                if (item.clickable) {
                    holder.arrowView.setVisibility(View.VISIBLE);
                    convertView.setOnClickListener(new SettingLinkClickListener(this, item));
                } else {
                    holder.arrowView.setVisibility(View.GONE);
                    convertView.setOnClickListener(null);
                }
                break;
            }
        }
        return convertView;
    }

    private final class SettingViewHolder {
        TextView titleView;
        ImageView arrowView;
    }
}
