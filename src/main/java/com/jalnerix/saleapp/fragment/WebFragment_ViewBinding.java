/*
 * Wires a WebFragment to its inflated layout. It looks up ten views by id into the fragment's
 * fields and attaches click handlers to the two error-page buttons and the three navigation icons,
 * each forwarding to a matching fragment method. The lookups throw if a required id is absent or
 * its view has the wrong type, so the layout must contain every id used here. unbind reverses this
 * work, nulling the fragment's fields and detaching each listener, and may run only once per
 * binding.
 */
package com.jalnerix.saleapp.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalnerix.saleapp.R;

import newtouch.jsbridge.BridgeWebView;

public class WebFragment_ViewBinding implements Unbinder {
  private WebFragment target;

  /**
   * The five clickable views are kept only so unbind can detach their listeners, which hold a
   * reference to the target fragment.
   */
  private View errorBackView;

  private View errorRefreshView;

  private View navigationBackView;

  private View barBackView;

  private View barForwardView;

  public WebFragment_ViewBinding(final WebFragment target, View source) {
    this.target = target;

    // Reused for each clickable view. It is found as a plain View first so the error message names
    // both the field and the method, then cast for the typed field.
    View view;
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.frag_web_webView, "field 'mWebView'", BridgeWebView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.web_progress, "field 'mProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.web_error_btn_back, "field 'mBtnBack' and method 'clickErrorBack'");
    target.mBtnBack = Utils.castView(view, R.id.web_error_btn_back, "field 'mBtnBack'", Button.class);
    errorBackView = view;
    // The debouncing listener accepts one click and ignores further ones, on any debounced view,
    // until the main thread runs the re-enable it posts. A fast double tap therefore calls
    // clickErrorBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickErrorBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.web_error_btn_refresh, "field 'mBtnRefresh' and method 'clickErrorRefresh'");
    target.mBtnRefresh = Utils.castView(view, R.id.web_error_btn_refresh, "field 'mBtnRefresh'", Button.class);
    errorRefreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickErrorRefresh();
      }
    });
    view = Utils.findRequiredView(source, R.id.web_ic_navigation_back, "field 'mImgNavicationBack' and method 'clickNavigationBack'");
    target.mImgNavicationBack = Utils.castView(view, R.id.web_ic_navigation_back, "field 'mImgNavicationBack'", ImageView.class);
    navigationBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickNavigationBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.web_ic_bar_back, "field 'mImgBarBack' and method 'clickBarBack'");
    target.mImgBarBack = Utils.castView(view, R.id.web_ic_bar_back, "field 'mImgBarBack'", ImageView.class);
    barBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBarBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.web_ic_bar_forward, "field 'mImgBarForward' and method 'clickBarForward'");
    target.mImgBarForward = Utils.castView(view, R.id.web_ic_bar_forward, "field 'mImgBarForward'", ImageView.class);
    barForwardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBarForward();
      }
    });
    target.mLayoutError = Utils.findRequiredViewAsType(source, R.id.web_layout_error, "field 'mLayoutError'", LinearLayout.class);
    target.mLayoutBar = Utils.findRequiredViewAsType(source, R.id.web_layout_status_bar, "field 'mLayoutBar'", LinearLayout.class);
    target.tIv = Utils.findRequiredViewAsType(source, R.id.tIv, "field 'tIv'", ImageView.class);
  }

  @Override
  public void unbind() {
    WebFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first turns any second call into the IllegalStateException above.
    this.target = null;

    target.mWebView = null;
    target.mProgressBar = null;
    target.mBtnBack = null;
    target.mBtnRefresh = null;
    target.mImgNavicationBack = null;
    target.mImgBarBack = null;
    target.mImgBarForward = null;
    target.mLayoutError = null;
    target.mLayoutBar = null;
    target.tIv = null;

    // Removing the listeners lets the views be released without keeping the fragment reachable
    // through them.
    errorBackView.setOnClickListener(null);
    errorBackView = null;
    errorRefreshView.setOnClickListener(null);
    errorRefreshView = null;
    navigationBackView.setOnClickListener(null);
    navigationBackView = null;
    barBackView.setOnClickListener(null);
    barBackView = null;
    barForwardView.setOnClickListener(null);
    barForwardView = null;
  }
}
