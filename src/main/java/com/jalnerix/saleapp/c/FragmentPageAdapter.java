/*
 * Feeds a caller-supplied list of fragments to a ViewPager, one page per element. The list is read
 * on every call, so the page count and items follow any later change to it.
 */
package com.jalnerix.saleapp.c;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jalnerix.saleapp.base.BaseFragment;

import java.util.List;

public class FragmentPageAdapter extends FragmentPagerAdapter {

    /**
     * The caller's list is kept by reference, not copied, so whoever owns it controls the pages.
     */
    private List<BaseFragment> pages;

    public FragmentPageAdapter(FragmentManager fm, List<BaseFragment> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }


    @Override
    public Fragment getItem(int position) {
        return this.pages.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are always rebuilt on notifyDataSetChanged
        return -2;
    }
}
