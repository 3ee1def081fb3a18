package com.zaltedex.mpos.sdk.adapter.model;

/**
 * 列表项基类: the row's data, icon, title and whether a tap on it is handled.
 */
public class BaseListItem<T> implements ListItem {
	public T data;
	public int icoId;
	public String title;
	public boolean clickable = true;
}
