/*
 * Base fragment whose onCreateView inflates the subclass's layout into rootView, then runs the
 * view, data and listener hooks in that order before returning the view.
 */
package com.jalnerix.commonlibrary.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * <pre>
 *     desc   : fragment基础类
 * </pre>
 */
public abstract class AppBaseFragment extends Fragment {

    protected View rootView;

    public abstract void initData();

    public abstract void initListener();

    public abstract void initView();

    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment framework adds the returned view to the
        // container; rootView is assigned before the hooks run so they can look up views through
        // it.
        rootView = getActivity().getLayoutInflater().inflate(getLayoutId(), container,false);
        initView();
        initData();
        initListener();
        return rootView;
    }
}
