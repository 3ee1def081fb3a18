/*
 * Base for adapters backed by a list of ListItem models, holding the owning activity, a Handler
 * for row events and two id lists. It counts and looks up items and can reserve one extra row.
 */
package com.zaltedex.mpos.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.BaseAdapter;

import com.zaltedex.mpos.sdk.adapter.model.ListItem;

import java.util.ArrayList;

public abstract class ModelListAdapter extends BaseAdapter {

	protected Handler handler = null;
	protected Activity activity = null;
	protected ArrayList<ListItem> items;
	protected boolean hasExtraItem = false;

	public ArrayList<Integer> selectedIds = null;
	public ArrayList<Integer> pendingIds = null;

	ModelListAdapter(Context context, Handler handler) {
		this.handler = handler;
		// The context must be an Activity, or this cast throws ClassCastException.
		this.activity = (Activity) context;

		this.selectedIds = null;
		this.pendingIds = null;

		this.selectedIds = new ArrayList<Integer>();
		this.pendingIds = new ArrayList<Integer>();
	}

	public final void setItems(ArrayList<ListItem> items) {
		// Only the reference is stored and observers are not notified.
		this.items = items;
	}

	@Override
	public int getCount() {
		if (this.items == null) {
			return 0;
		}

		if (this.hasExtraItem) {
			return this.items.size() + 1;
		}
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		if (this.items == null) {
			return null;
		}

		int count = this.items.size();
		if (count == 0) {
			return null;
		}

		// Example: with three items and hasExtraItem set, getCount is 4 and getItem(3) returns the
		// item at index 2.
		if (position >= count && position > 0) {
			return this.items.get(count - 1);
		}
		return this.items.get(position);
	}
}
