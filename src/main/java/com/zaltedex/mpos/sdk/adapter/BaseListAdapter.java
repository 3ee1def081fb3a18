/*
 * Generic list adapter that owns a private copy of its items, inflates the layout from getLayoutId
 * only when no recycled view is supplied, and hands every row to bindView for filling. Subclasses
 * provide the layout and the binding, while this base handles counting, lookup and replacing the
 * data.
 */
package com.zaltedex.mpos.sdk.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础adapter
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    public final class ViewHolder {
        private View rootView;

        private SparseArray<View> views = new SparseArray<View>();

        public ViewHolder(View v) {
            rootView = v;
        }
    }

    protected List<T> items;
    protected Context context;

    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        // Copying means later changes to the caller's list never reach the adapter; a null list
        // becomes an empty one.
        this.items = items != null ? new ArrayList<T>(items) : new ArrayList<T>();
    }

    public final void setItems(List<T> items) {
        // The same list is cleared and refilled, then observers are told; passing null makes
        // addAll throw.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        // Positions past the end give null instead of an exception.
        if (pos >= items.size()) {
            return null;
        }
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup root) {
        if (view == null) {
            view = View.inflate(context, getLayoutId(), null);
            view.setTag(new ViewHolder(view));
        } else {
            view.getTag();
        }

        return bindView(pos, view);
    }

    /**
     * 获取item资源id
     *
     * @return 资源id
     */
    public abstract int getLayoutId();

    /**
     * 加入布局
     *
     * @param pos item的索引
     * @param v   item的view
     */
    public abstract View bindView(int pos, View v);

}
