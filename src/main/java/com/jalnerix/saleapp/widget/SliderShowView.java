/*
 * Shows a swipeable, self-advancing carousel of images loaded from URLs, with a dot indicator for
 * the pager. setImageList pads the list with a copy of the last image in front and of the first
 * image at the end, and the page listener jumps silently from either padding page to its real twin
 * once scrolling settles, so swiping looks endless. A Handler-posted task moves one page forward
 * every 3 seconds; touching the pager pauses it and lifting the finger reschedules it. Until a
 * list is set, a single placeholder page shows a default background.
 */
package com.jalnerix.saleapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import com.jalnerix.saleapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 图片轮播控件
 */
public class SliderShowView extends FrameLayout {
    /**
     * Bound to the looper of the thread that builds the view, so the scroll task runs there.
     */
    private Handler handler;
    private Runnable scrollTask;

    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private OnItemClickListener clickListener;
    /**
     * Padded list the adapter reads directly; the string "init" marks the placeholder page instead
     * of a URL.
     */
    private List<String> imageUrls;
    private androidx.viewpager.widget.PagerAdapter adapter;
    private boolean autoScroll = true;
    /**
     * Set by a touch or pause(); while set, the scroll task does not repost itself.
     */
    private boolean autoScrollPaused;    //自动滚动暂停标志

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    public SliderShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Timer();
        initView();
    }

    public SliderShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new Timer();
        initView();
    }

    public SliderShowView(Context context) {
        super(context);
        new Timer();
        initView();
    }


    /**
     * 初始化项目
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_slider, this);

        viewPager = (ViewPager) findViewById(R.id.slider_pager);
        indicator = (CirclePageIndicator) findViewById(R.id.slider_indicator);

        //初始化占位数据
        imageUrls = new ArrayList<String>();
        imageUrls.add("init");
        adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);

        indicator.setCentered(false);
        indicator.setPageColor(Color.GRAY);
        indicator.setFillColor(Color.RED);
        indicator.setRadius(8);
        indicator.setViewPager(viewPager);
        // The looping listener is registered on the indicator rather than on the pager directly.
        indicator.setOnPageChangeListener(pageChangeListener);

        //添加handler和定时任务
        handler = new Handler();
        scrollTask = new Runnable() {
            @Override
            public void run() {
                // An empty list ends the cycle: the task returns without reposting.
                if (imageUrls == null || imageUrls.size() <= 0) {
                    return;
                }
                // Moving onto the trailing padding page lets the idle-state listener wrap back to
                // page 1.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                if (!autoScrollPaused) {
                    handler.postDelayed(scrollTask, 3000);
                }
            }
        };

        //触摸时暂停自动滚动
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pauseAutoScroll();
                        break;

                    // This clears the paused flag and restarts the 3 s delay, also when the
                    // surrounding scroll view takes the gesture over.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        autoScrollPaused = false;
                        scheduleAutoScroll();
                        break;

                    default:
                        break;
                }
                // Returning false leaves the event to the pager, so swiping still works while
                // auto-scroll is paused.
                return false;
            }
        });

    }

    /**
     * 将自动滚动推迟3秒，先移除全部，再重新开启
     */
    private void scheduleAutoScroll() {
        // Removing pending posts first means repeated calls never stack ticks: two calls a second
        // apart leave one tick, 3 s after the second.
        if (scrollTask != null) {
            handler.removeCallbacks(scrollTask);
        }
        handler.postDelayed(scrollTask, 3000);
    }

    /**
     * 暂停自动滚动
     */
    private void pauseAutoScroll() {
        autoScrollPaused = true;
        handler.removeCallbacks(scrollTask);
    }

    /**
     * 暂停自动滚动
     */
    public void pause() {
        pauseAutoScroll();
    }

    /**
     * Read only by startAutoScroll; it does not cancel a tick already posted.
     */
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    /**
     * 启动自动滚动
     */
    public void startAutoScroll() {
        if (autoScroll) {
            // Clearing the flag lets the task keep reposting after a pause.
            autoScrollPaused = false;
            scheduleAutoScroll();
        }
    }

    /**
     * 分页切换监听
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
            //滚动停止时在首尾跳转，实现首尾循环
            if (state == 0) {
                if (viewPager.getCurrentItem() == 0) {
                    viewPager.setCurrentItem(imageUrls.size() - 2, false);
                }
                if (viewPager.getCurrentItem() == imageUrls.size() - 1) {
                    viewPager.setCurrentItem(1, false);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
        }

    };

    /**
     * ViewPager适配器
     */
    private class ImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        /**
         * Pages by position, so destroyItem can remove the exact view it added.
         */
        private Map<Integer, View> views = new HashMap<>();

        // 移除页面
        @Override
        public void destroyItem(View container, int position,
                                Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public void finishUpdate(View container) {

        }

        // 页面数量
        @Override
        public int getCount() {
            return imageUrls.size();
        }

        // 创建页面
        @Override
        public Object instantiateItem(View container, final int position) {
            ImageView view = (ImageView) LayoutInflater.from(SliderShowView.this.getContext()).inflate(R.layout.layout_viewpager, null);
            if ("init".equals(imageUrls.get(position))) {
                view.setBackgroundResource(R.mipmap.bg_ad_default);
            } else {
                Glide.with(SliderShowView.this.getContext()).load(imageUrls.get(position)).into(view);
            }
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Reports the index in the padded list, so the first real image reports 1.
                        clickListener.onItemClick(position);
                    }
                }
            });
            ((ViewPager) container).addView(view);
            views.put(position, view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged discard and rebuild every page,
            // needed because positions shift when the list is replaced.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key object, so identity is the
            // match.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

    }

    /**
     * 对外的方法
     */
    public void setImageList(List<String> imageList) {
        // Copies rather than keeps the caller's list, because the padding entries are added in
        // place.
        imageUrls.clear();
        imageUrls.addAll(imageList);
        // 首尾各补一页，用于循环滚动
        if (imageList.size() > 0) {
            imageUrls.add(0, imageUrls.get(imageUrls.size() - 1));
            imageUrls.add(imageUrls.get(1));
        }

        adapter.notifyDataSetChanged();
        // Index 1 is the first real image once padding is added.
        viewPager.setCurrentItem(1);

        if (imageList.size() > 0) {
            startAutoScroll();
        }
    }

    public void setOnClickListener(OnItemClickListener l) {
        clickListener = l;
    }


}
