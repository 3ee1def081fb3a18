package com.jalnerix.saleapp.c;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.j;

import com.jalnerix.saleapp.base.BaseFragment;

import java.util.List;

/**
 * Keeps the caller's list by reference, not a copy. List changes show after notifyDataSetChanged.
 */
public class FragmentPageAdapter extends j {

    private List<BaseFragment> pages;

    public FragmentPageAdapter(FragmentManager fm, List<BaseFragment> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public int a() {
        // Follows the shared list's current size.
        return pages.size();
    }


    @Override
    public Fragment c(int position) {
        return this.pages.get(position);
    }

    @Override
    public int a(Object object) {
        // POSITION_NONE: pages are always rebuilt on notifyDataSetChanged
        return -2;
    }
}
