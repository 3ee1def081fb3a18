/*
 * Supplies PullToRefreshBase with a ListView whose header row shows the refresh state text, which
 * onRefreshingChanged switches between the refreshing and pull labels. setAdapter and
 * setOnItemClickListener forward to that list.
 */
package com.zaltedex.mpos.sdk.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltedex.mpos.sdk.R;

/**
 * 下拉刷新列表. The list's first row is a header that tells the refresh state, so the rows of the
 * adapter start at position 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private TextView headerText;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        View header = View.inflate(context, R.layout.pull_to_refresh_header_vertical, null);
        // This runs inside the superclass constructor, before this class's field initialisers;
        // headerText has no initialiser, so the value set here stays.
        headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
        // Passing false makes the header unselectable, so a tap on it reaches no item click
        // listener.
        listView.addHeaderView(header, null, false);
        return listView;
    }

    @Override
    protected void onRefreshingChanged(boolean refreshing) {
        headerText.setText(refreshing ? R.string.pull_to_refresh_refreshing_label
                : R.string.pull_to_refresh_pull_label);
    }

    public final void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
