/*
 * Generated ButterKnife binder that fills the activity's nine @BindView fields from a view tree by
 * id and nulls them again in unbind, so those views can only be used between binding and unbind.
 */
package com.jalnerix.saleapp.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnerix.saleapp.R;

public class WaterCameraActivity_ViewBinding implements Unbinder {
  private WaterCameraActivity target;

  /**
   * Each lookup requires the view to exist with the given type and fails at once otherwise; the
   * quoted field names appear in those failure messages.
   */
  public WaterCameraActivity_ViewBinding(WaterCameraActivity target, View source) {
    this.target = target;

    target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.cancelBtn, "field 'cancelBtn'", Button.class);
    target.cameraBtn = Utils.findRequiredViewAsType(source, R.id.cameraBtn, "field 'cameraBtn'", Button.class);
    target.sureBtn = Utils.findRequiredViewAsType(source, R.id.sureBtn, "field 'sureBtn'", Button.class);
    target.pictureIv = Utils.findRequiredViewAsType(source, R.id.pictureIv, "field 'pictureIv'", ImageView.class);
    target.pictureLinear = Utils.findRequiredViewAsType(source, R.id.pictureLinear, "field 'pictureLinear'", LinearLayout.class);
    target.mSv = Utils.findRequiredViewAsType(source, R.id.mySv, "field 'mSv'", SurfaceView.class);
    target.loadingTv = Utils.findRequiredViewAsType(source, R.id.loadingTv, "field 'loadingTv'", TextView.class);
    target.carCodeTv = Utils.findRequiredViewAsType(source, R.id.carCodeTv, "field 'carCodeTv'", TextView.class);
    target.dateTv = Utils.findRequiredViewAsType(source, R.id.dateTv, "field 'dateTv'", TextView.class);
  }

  @Override
  public void unbind() {
    WaterCameraActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cancelBtn = null;
    target.cameraBtn = null;
    target.sureBtn = null;
    target.pictureIv = null;
    target.pictureLinear = null;
    target.mSv = null;
    target.loadingTv = null;
    target.carCodeTv = null;
    target.dateTv = null;
  }
}
