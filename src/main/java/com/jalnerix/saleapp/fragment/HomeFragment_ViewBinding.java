/*
 * Connects HomeFragment to its inflated layout. The constructor looks up each view by id and
 * assigns it to the fragment's field, then attaches click handlers to the message, red packet
 * image and red packet close views that call the fragment's annotated methods. The three click
 * views are kept so unbind can detach their listeners. unbind sets every bound field to null, so
 * the fragment's null checks see an unbound state, and a second call throws.
 */
package com.jalnerix.saleapp.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalnerix.saleapp.R;
import com.jalnerix.saleapp.widget.MarqueeView;
import com.jalnerix.saleapp.widget.MyScrollView;
import com.jalnerix.saleapp.widget.SliderShowView;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  private View myMessageView;

  private View redPacketImgView;

  private View redPacketClsView;

  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the field when the id is missing from the layout or
    // the view isn't of the expected type.
    target.mSvRoot = Utils.findRequiredViewAsType(source, R.id.home_sv_root, "field 'mSvRoot'", MyScrollView.class);
    target.mLlTop = Utils.findRequiredViewAsType(source, R.id.home_ll_top, "field 'mLlTop'", LinearLayout.class);
    target.mRvMenu = Utils.findRequiredViewAsType(source, R.id.main_rv_menu, "field 'mRvMenu'", RecyclerView.class);
    target.mRvProduct = Utils.findRequiredViewAsType(source, R.id.main_rv_product, "field 'mRvProduct'", RecyclerView.class);
    target.mSlider_ad = Utils.findRequiredViewAsType(source, R.id.frg_home_slider_ad, "field 'mSlider_ad'", SliderShowView.class);
    target.marqueeView = Utils.findRequiredViewAsType(source, R.id.toutiao_marquee, "field 'marqueeView'", MarqueeView.class);
    target.mNoticePoint = Utils.findRequiredViewAsType(source, R.id.noticePoint, "field 'mNoticePoint'", ImageView.class);
    target.mVp = Utils.findRequiredViewAsType(source, R.id.mVp, "field 'mVp'", ViewPager.class);
    target.menuLinear = Utils.findRequiredViewAsType(source, R.id.menuLinear, "field 'menuLinear'", LinearLayout.class);
    target.redPacketRl = Utils.findRequiredViewAsType(source, R.id.redPacketRl, "field 'redPacketRl'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.myMessage, "method 'myMessageClick'");
    myMessageView = view;
    // DebouncingOnClickListener drops repeated taps that arrive before the first one has been
    // handled, so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.myMessageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.redPacketImg, "method 'redPacketImgClick'");
    redPacketImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.redPacketImgClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.redPacketCls, "method 'redPacketClsClick'");
    redPacketClsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.redPacketClsClick();
      }
    });
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so any later unbind reaches the check above and throws.
    this.target = null;

    target.mSvRoot = null;
    target.mLlTop = null;
    target.mRvMenu = null;
    target.mRvProduct = null;
    target.mSlider_ad = null;
    target.marqueeView = null;
    target.mNoticePoint = null;
    target.mVp = null;
    target.menuLinear = null;
    target.redPacketRl = null;

    // Detaching the listeners stops them from calling a fragment whose views are gone.
    myMessageView.setOnClickListener(null);
    myMessageView = null;
    redPacketImgView.setOnClickListener(null);
    redPacketImgView = null;
    redPacketClsView.setOnClickListener(null);
    redPacketClsView = null;
  }
}
