/*
 * Base for linear layouts that set themselves up in their constructor: it stores the context and
 * container, reads styled attributes when given, then calls initViews and initData in that order.
 * Subclasses build their content with inflate2 and find children with findView, which works only
 * after inflate2 has set currentView.
 */
package com.zaltedex.mpos.sdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 通用线性布局基类
 */
public abstract class InflatingLinearLayout extends LinearLayout {

    protected Context context;
    protected ViewGroup parentGroup;
    public View currentView;

    public InflatingLinearLayout(final Context context) {
        this(context, (ViewGroup) null);
    }

    /**
     * 布局解析对象
     *
     * @param context     上下文对象
     * @param parentGroup 容器对象
     */
    public InflatingLinearLayout(final Context context, final ViewGroup parentGroup) {
        this(context, null, null, parentGroup);
    }

    /**
     * 布局解析对象
     *
     * @param context     上下文对象
     * @param attrs       属性
     * @param res         用于使用attrs属性的资源数组
     * @param parentGroup 容器对象
     */
    public InflatingLinearLayout(final Context context, final AttributeSet attrs, final int[] res, final ViewGroup parentGroup) {
        super(context, attrs);
        // In layout preview the setup hooks are skipped, leaving context and parentGroup null.
        if (isInEditMode())
            return;

        this.context = context;
        this.parentGroup = parentGroup;

        if (attrs != null && res != null && res.length > 0) {
            // The TypedArray is recycled right after readAttributes, so subclasses must copy
            // values out rather than keep it.
            final TypedArray styledAttrs = this.context.obtainStyledAttributes(attrs, res, 0, 0);
            readAttributes(styledAttrs);
            styledAttrs.recycle();
        }
        // These hooks run from the superclass constructor, before subclass field initializers, so
        // they must not rely on subclass fields being set.
        initViews();

        initData();
    }

    /**
     * 解析属性集
     *
     * @param attrs 属性数组
     */
    abstract void readAttributes(TypedArray attrs);

    /**
     * 初始化界面组件
     */
    abstract void initViews();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 将布局文件转化成View树对象，同时返回自布局的引用
     */
    public final View inflate2(final int resource) {
        LayoutInflater.from(context);
        // Inflated with no root, so the result is not added to this layout.
        currentView = LayoutInflater.from(context).inflate(resource, null);
        return currentView;
    }

    /**
     * 查找View
     */
    public final View findView(int id) {
        return currentView.findViewById(id);
    }
}
