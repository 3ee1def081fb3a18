/*
 * Base class for the app's fragments that adds a dp-to-pixel helper and binds ButterKnife fields
 * to the inherited root view when initView runs.
 */
package com.jalnerix.saleapp.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.jalnerix.commonlibrary.base.AppBaseFragment;

public abstract class BaseFragment extends AppBaseFragment {


    protected int dpToPx(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initView() {
        // rootView is inherited from AppBaseFragment and must already be inflated here, because
        // the bound fields are looked up under it.
        ButterKnife.bind(this, rootView);
    }
}
