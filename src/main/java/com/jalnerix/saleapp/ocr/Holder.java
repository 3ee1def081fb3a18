/*
 * Public view fields with no logic; callers assign and read the text, button, image and layout
 * views directly.
 */
package com.jalnerix.saleapp.ocr;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Holder {

    public TextView mTvText;
    public Button mBtnDetail;
    public ImageView mIvImage;

    public LinearLayout ll1;
    public TextView tvCon;
}
