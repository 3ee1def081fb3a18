/*
 * Assigns the fragment's RecyclerView from the inflated layout, failing if fragment_rv_menu is
 * missing or is not a RecyclerView, and clears that field on unbind; unbinding twice throws
 * IllegalStateException.
 */
package com.jalnerix.saleapp.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnerix.saleapp.R;

public class MenuFragment_ViewBinding implements Unbinder {
  private MenuFragment target;

  public MenuFragment_ViewBinding(MenuFragment target, View source) {
    this.target = target;

    target.menuRv = Utils.findRequiredViewAsType(source, R.id.fragment_rv_menu, "field 'menuRv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuRv = null;
  }
}
