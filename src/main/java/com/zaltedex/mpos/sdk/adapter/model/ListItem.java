package com.zaltedex.mpos.sdk.adapter.model;

/**
 * 列表项: the element type of the setting lists.
 */
public interface ListItem {
}
