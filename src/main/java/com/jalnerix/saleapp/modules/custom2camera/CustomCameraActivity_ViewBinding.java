/*
 * Butter Knife binding for CustomCameraActivity. The constructor looks up camera_preview in
 * source, fails if it is missing or not a CustomCameraPreview, and stores it in mCameraPreview.
 */
package com.jalnerix.saleapp.modules.custom2camera;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnerix.saleapp.R;

public class CustomCameraActivity_ViewBinding implements Unbinder {
  private CustomCameraActivity activity;

  public CustomCameraActivity_ViewBinding(CustomCameraActivity activity, View source) {
    this.activity = activity;

    activity.mCameraPreview = Utils.findRequiredViewAsType(source, R.id.camera_preview, "field 'mCameraPreview'", CustomCameraPreview.class);
  }

  @Override
  public void unbind() {
    CustomCameraActivity activity = this.activity;
    // A second unbind throws, because the first one cleared activity.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");

    this.activity = null;
    activity.mCameraPreview = null;
  }
}
