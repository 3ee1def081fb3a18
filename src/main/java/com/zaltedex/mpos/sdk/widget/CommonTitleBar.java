/*
 * Shows a title bar with a left and a right image button, a logo and a title, inflated from a
 * layout. readAttributes stores the XML settings and initViews applies them after finding the
 * child views, so readAttributes must run first. initData attaches the left button's listener, and
 * it and the public setters need initViews to have filled the view fields. setTitleText then
 * switches between logo and title.
 */
package com.zaltedex.mpos.sdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltedex.mpos.sdk.R;

public class CommonTitleBar extends InflatingLinearLayout {

    private Context context2;

    public CommonTitleBar(Context context) {
        this(context, null);
    }


    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs, R.styleable.CommonTitleBar, null);
        this.context2 = context;
    }

    private View container;// 主容器
    private TextView titleView;// 标题文本
    private ImageView logoView;
    public ImageView leftButton;// 左边按钮
    public ImageView rightButton;// 右边按钮
    private ProgressBar progressBar;// 进度条
    private View divider;// 分隔线

    String titleText;
    boolean showLeftButton;
    boolean showRightButton;

    // 读取配置
    @Override
    public final void readAttributes(TypedArray attrsType) {
        // With no attributes, the fields keep Java defaults (false, null), so both buttons end up
        // hidden and the logo shows.
        if (attrsType == null) {
            return;
        }
        titleText = attrsType.getString(R.styleable.CommonTitleBar_titleText);
        // When XML is present but omits these flags, the left button is shown and the right one
        // hidden.
        showLeftButton = attrsType.getBoolean(
                R.styleable.CommonTitleBar_enableShowLeftBtn, true);
        showRightButton = attrsType.getBoolean(
                R.styleable.CommonTitleBar_enableShowRightBtn, false);
    }

    @Override
    public final void initViews() {

        View body = inflate2(R.layout.sdk_widget_com_title);

        // In the layout editor the method stops after inflating, so the child fields stay null and
        // nothing is added.
        if (isInEditMode())
            return;
        container = findView(R.id.main);
        titleView = (TextView) findView(R.id.sdk_title_txt);
        logoView = (ImageView) findView(R.id.sdk_title_logo);

        leftButton = (ImageView) findView(R.id.sdk_title_left_btn);
        rightButton = (ImageView) findView(R.id.sdk_title_right_btn);
        progressBar = (ProgressBar) findView(R.id.sdk_title_pbar);
        divider = findView(R.id.sdk_title_line);

        // The inflated body fills this view in both directions.
        addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        leftButton.setVisibility(showLeftButton ? View.VISIBLE : View.GONE);
        rightButton.setVisibility(showRightButton ? View.VISIBLE : View.GONE);
        // A title that is missing from XML leads to the logo being shown instead.
        setTitleText(titleText);
    }

    /**
     * Uses the leftButton found by initViews, so that call must already have run.
     */
    @Override
    protected final void initData() {
        // 左按钮的逻辑
        leftButton.setOnClickListener(new TitleBarBackListener(this));
    }

    /**
     * 设置右边按钮是否显示
     *
     * @param visible
     *            布尔值
     */
    public final void setRightButtonVisible(boolean visible) {
        if (visible) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * 设置标题文字
     *
     * @param title
     *            标题文本
     */
    public final void setTitleText(String title) {
        // TextUtils.isEmpty treats null and "" alike: either hides and clears the title and shows
        // the logo. Any other text hides the logo.
        if (TextUtils.isEmpty(title)) {
            logoView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            titleView.setText("");
        } else {
            logoView.setVisibility(View.GONE);
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * color is an ARGB value, as for View. It colours the inner container rather than this view.
     */
    @Override
    public void setBackgroundColor(int color) {
        container.setBackgroundColor(color);
    }
}
