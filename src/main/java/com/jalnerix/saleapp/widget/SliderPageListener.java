package com.jalnerix.saleapp.widget;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager 页面变化监听
 */
public interface SliderPageListener extends ViewPager.OnPageChangeListener
{
}
