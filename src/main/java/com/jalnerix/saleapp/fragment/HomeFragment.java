/*
 * Builds the home screen from one JSON string cached in preferences under "homeConfigParams",
 * reading its "menus", "recommend", "banners" and "toptitle" arrays. initData pages the menus into
 * a ViewPager of MenuFragment pages, eight per page, with dot indicators. It also fills a
 * four-column grid of the first seven menus plus a "更多" entry that opens a dialog with the rest,
 * then loads the banner slider and the marquee. initListener fills the recommend grid and takes
 * the host activity as message listener. Lifecycle callbacks pause and restart the slider, and the
 * red packet overlay's state is written to preferences.
 */
package com.jalnerix.saleapp.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.utils.SizeUtils;
import com.jalnerix.saleapp.R;
import com.jalnerix.saleapp.ServerUrls;
import com.jalnerix.saleapp.activity.WebViewActivity;
import com.jalnerix.saleapp.base.BaseFragment;
import com.jalnerix.saleapp.c.FragmentPageAdapter;
import com.jalnerix.saleapp.c.MenuAdapter;
import com.jalnerix.saleapp.c.ProjectAdapter;
import com.jalnerix.saleapp.d.ViewAnimator;
import com.jalnerix.saleapp.e.PreferenceHelper;
import com.jalnerix.saleapp.entity.HomeConfig;
import com.jalnerix.saleapp.widget.DividerDecoration;
import com.jalnerix.saleapp.widget.MarqueeView;
import com.jalnerix.saleapp.widget.MyScrollView;
import com.jalnerix.saleapp.widget.SliderShowView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {

    /**
     * The bound views are filled by HomeFragment_ViewBinding and set to null by its unbind, which
     * is why the lifecycle and visibility callbacks check mSlider_ad and mNoticePoint for null
     * first.
     */
    @BindView(R.id.home_sv_root)
    MyScrollView mSvRoot;
    @BindView(R.id.home_ll_top)
    LinearLayout mLlTop;
    @BindView(R.id.main_rv_menu)
    RecyclerView mRvMenu;
    @BindView(R.id.main_rv_product)
    RecyclerView mRvProduct;
    @BindView(R.id.frg_home_slider_ad)
    SliderShowView mSlider_ad;
    @BindView(R.id.toutiao_marquee)
    MarqueeView marqueeView;
    @BindView(R.id.noticePoint)
    ImageView mNoticePoint;

    @BindView(R.id.mVp)
    ViewPager mVp;
    @BindView(R.id.menuLinear)
    LinearLayout menuLinear;


    private MenuAdapter menuAdapter;
    private ProjectAdapter productAdapter;
    private FragmentPageAdapter pagerAdapter;
    private OnMessageClickListener messageListener;

    /**
     * Full menu list as parsed; the source both for the pager pages and for the split into
     * menuDisplayList and overflowList.
     */
    private List<HomeConfig> menuList;
    /**
     * Items of the four-column grid: at most the first seven menus, followed by a title-only "更多"
     * item when overflowList is non-empty.
     */
    private List<HomeConfig> menuDisplayList;
    /**
     * Menus from index 7 onward, listed in the dialog built by showMoreMenu.
     */
    private List<HomeConfig> overflowList;
    private List<HomeConfig> recommendList;
    /**
     * Image URLs and links are filled in the same loop, so index i of both lists refers to the
     * same banner.
     */
    private List<String> bannerImages;
    private List<String> bannerLinks;
    private List<HomeConfig> topTitles;

    /**
     * pageCount is the number of pager pages and indicator dots; currentPage is the index of the
     * dot drawn highlighted, updated on each page change.
     */
    private int pageCount, currentPage = 0;
    private List<BaseFragment> pageFragments;

    /**
     * Kept so the dialog's item clicks and close icon can dismiss it; replaced by a new dialog on
     * each showMoreMenu call.
     */
    AlertDialog moreMenuDialog = null;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Builds and shows a fresh dialog on every call, listing overflowList in a four-column grid.
     * An item with an empty link does nothing and leaves the dialog open; otherwise the dialog is
     * dismissed and the link opens in WebViewActivity under the "url" extra.
     */
    private void showMoreMenu() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.menu_more_layout, null);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.main_more_rv_menu);
        ImageView menuClose = (ImageView) view.findViewById(R.id.menuMoreClose);
        MenuAdapter menuAdapter = new MenuAdapter(getActivity(), overflowList);
        rv.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        rv.setAdapter(menuAdapter);
        rv.setItemAnimator(new DefaultItemAnimator());
        menuAdapter.setOnItemClickListener(new MenuAdapter.OnMenuItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!TextUtils.isEmpty(overflowList.get(position).getLinkUrl())) {
                    if (moreMenuDialog != null) {
                        moreMenuDialog.dismiss();
                    }
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", overflowList.get(position).getLinkUrl());
                    getActivity().startActivity(intent);
                }
            }
        });
        menuClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (moreMenuDialog != null) {
                    moreMenuDialog.dismiss();
                }
            }
        });
        moreMenuDialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
        // Touches outside the dialog don't close it, so the user closes it with the close icon or
        // by picking an item that has a link.
        moreMenuDialog.setCanceledOnTouchOutside(false);
        moreMenuDialog.show();
    }

    @OnClick(R.id.myMessage)
    void myMessageClick() {
        // Relies on initListener having already stored the host activity in messageListener.
        messageListener.onMessageClick();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs when the fragment manager hides or shows this fragment, so the slider scrolls only
     * while the fragment is visible; nothing happens while the views are unbound.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mSlider_ad == null) {
            return;
        }
        if (!hidden) {
            mSlider_ad.startAutoScroll();
        } else {
            mSlider_ad.pause();
        }
    }


    @Override
    public void onPause() {
        // Pauses the slider together with the host; onResume restarts it, and both skip the call
        // while the views are unbound.
        super.onPause();
        if (mSlider_ad != null) {
            mSlider_ad.pause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSlider_ad != null) {
            mSlider_ad.startAutoScroll();
        }
    }

    @OnClick(R.id.redPacketCls)
    void redPacketClsClick() {
        // Writes state "3" under "redEnvelopesState", then hides the overlay.
        PreferenceHelper.putValue("redEnvelopesState", "3");
        hideRedPacket();
    }

    @OnClick(R.id.redPacketImg)
    void redPacketImgClick() {
        // Records state "1" and opens the red packet page in WebViewActivity with "type" set to
        // "0"; the overlay itself stays visible.
        PreferenceHelper.putValue("redEnvelopesState", "1");
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("url", ServerUrls.getRedPacketUrl());
        intent.putExtra("type", "0");
        startActivity(intent);
    }

    /**
     * Reads the "recommend" array into recommendList; on a JSONException the empty list created
     * first stays in place, so the adapter still receives a list. At the end the host activity is
     * cast to OnMessageClickListener, which throws ClassCastException if the activity doesn't
     * implement it.
     */
    @Override
    public void initListener() {
        //应用推荐
        try {
            recommendList = new ArrayList<>();
            String homeConfigParams = PreferenceHelper.getValue("homeConfigParams");
            JSONObject jsonObject = null;
            jsonObject = new JSONObject(homeConfigParams);
            recommendList = JSON.parseArray(jsonObject.getJSONArray("recommend").toString(), HomeConfig.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        productAdapter = new ProjectAdapter(getActivity(), recommendList);
        // Two divider decorations are added, with arguments 1 and 0, each 0.3dp thick in colour
        // 0xFFDEDEDE.
        mRvProduct.addItemDecoration(new DividerDecoration(getActivity(), 1, SizeUtils.dp2px(0.3f), 0xFFDEDEDE));
        mRvProduct.addItemDecoration(new DividerDecoration(getActivity(), 0, SizeUtils.dp2px(0.3f), 0xFFDEDEDE));
        mRvProduct.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mRvProduct.setAdapter(productAdapter);
        productAdapter.setOnItemClickListener(new ProjectAdapter.OnProjectItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // Opens the recommend link as it is, without the empty-link check the menu grids
                // make.
                intent.putExtra("url", recommendList.get(position).getLinkUrl());
                getActivity().startActivity(intent);
            }
        });
        // 将 Activity 强转成接口对象
        messageListener = (OnMessageClickListener) getActivity();
    }

    @Override
    public void initData() {
        // The lists are created before any parsing, so if a JSONException stops the work partway,
        // the later sections are skipped but the menu adapter built after the catch still gets a
        // non-null, possibly partly filled, menuDisplayList.
        try {
            menuList = new ArrayList<>();
            menuDisplayList = new ArrayList<>();
            JSONObject jsonObject = null;
            overflowList = new ArrayList<>();
            String homeConfigParams = PreferenceHelper.getValue("homeConfigParams");
            jsonObject = new JSONObject(homeConfigParams);
            menuList = JSON.parseArray(jsonObject.getJSONArray("menus").toString(), HomeConfig.class);
            // pageCount is the menu count divided by eight, rounded up: 17 menus give 17 / 8 = 2
            // with remainder 1, so 3 pages, while 16 give exactly 2.
            if (menuList.size() % 8 == 0) {
                pageCount = menuList.size() / 8;
            } else {
                pageCount = menuList.size() / 8 + 1;
            }
            for (int i = 0; i < pageCount; i++) {
                // One 6dp dot per page with an 8dp left margin, the first drawn as current; a
                // dot's child index equals the page index that onPageSelected uses.
                ImageView imageView = new ImageView(getActivity());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(6), dpToPx(6));
                lp.leftMargin = dpToPx(8);
                imageView.setLayoutParams(lp);
                imageView.setImageResource(R.mipmap.page);
                if (i == 0) {
                    imageView.setImageResource(R.mipmap.page_now);
                }
                menuLinear.addView(imageView);
            }

            // The list is reused and cleared so that pages from an earlier call don't accumulate.
            if (pageFragments == null) {
                pageFragments = new ArrayList<>();
            }
            pageFragments.clear();

            // Eight or fewer menus fit on one page, so the indicator row is hidden even though its
            // single dot was added.
            if (menuList.size() <= 8) {
                menuLinear.setVisibility(View.GONE);
                MenuFragment fragment = new MenuFragment();
                fragment.setHomeConfigs(menuList);
                pageFragments.add(fragment);
            } else {
                // 每页最多 8 个菜单
                int lastIndex = 8;
                // The inner loop advances i up to lastIndex, then lastIndex moves on by eight,
                // capped at the list size. With 17 menus: page one takes 0 to 7 and lastIndex
                // becomes 16; page two takes 8 to 15 and 24 is capped to 17; page three takes 16,
                // and i = 17 ends the loop.
                for (int i = 0; i < menuList.size(); ) {
                    menuLinear.setVisibility(View.VISIBLE);
                    List<HomeConfig> homeConfigList = new ArrayList<>();
                    for (; i < lastIndex; i++) {
                        homeConfigList.add(menuList.get(i));
                    }
                    MenuFragment fragment = new MenuFragment();
                    fragment.setHomeConfigs(homeConfigList);
                    pageFragments.add(fragment);
                    lastIndex += 8;
                    if (lastIndex > menuList.size()) {
                        lastIndex = menuList.size();
                    }
                }
            }

            pagerAdapter = new FragmentPageAdapter(getChildFragmentManager(), pageFragments);
            mVp.setAdapter(pagerAdapter);

            mVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Highlights the dot of the newly selected page and resets the dot at
                    // currentPage before recording the new index.
                    ImageView imageView = (ImageView) menuLinear.getChildAt(i);
                    ImageView oldImageView = (ImageView) menuLinear.getChildAt(currentPage);
                    imageView.setImageResource(R.mipmap.page_now);
                    oldImageView.setImageResource(R.mipmap.page);
                    currentPage = i;
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            // With more than seven menus, the first seven go to the grid and the rest to
            // overflowList. For example, 10 menus give 7 shown plus "更多" with 3 in the dialog,
            // while 7 or fewer are all shown and no "更多" item is added.
            menuDisplayList.clear();
            if (menuList != null && menuList.size() > 7) {
                overflowList.clear();
                for (int i = 0; i < menuList.size(); i++) {
                    if (i < 7) {
                        menuDisplayList.add(menuList.get(i));
                    } else {
                        overflowList.add(menuList.get(i));
                    }
                }
            } else {
                menuDisplayList.addAll(menuList);
            }
            if (!overflowList.isEmpty()) {
                HomeConfig moreHomeConfig = new HomeConfig();
                // This title is the marker the grid's click handler checks, so an item with this
                // title opens the dialog instead of following a link.
                moreHomeConfig.setTitle("更多");
                menuDisplayList.add(moreHomeConfig);
            }
            // 轮播图
            bannerImages = new ArrayList<>();
            bannerLinks = new ArrayList<>();
            List<HomeConfig> banners = JSON.parseArray(jsonObject.getJSONArray("banners").toString(), HomeConfig.class);
            for (HomeConfig homeConfig : banners) {
                bannerImages.add(homeConfig.getImgUrl());
                bannerLinks.add(homeConfig.getLinkUrl());
            }
            // The click listener is attached only when there is at least one link, which the
            // modulo in sliderClickListener needs.
            if (bannerImages.size() > 0) {
                mSlider_ad.setImageList(bannerImages);
            }
            if (bannerLinks.size() > 0) {
                mSlider_ad.setOnClickListener(sliderClickListener);
            }

            topTitles = new ArrayList<>();
            topTitles = JSON.parseArray(jsonObject.getJSONArray("toptitle").toString(), HomeConfig.class);
            // A single title is added a second time, so the marquee always receives at least two
            // entries; both point to the same config and link.
            if (topTitles != null && topTitles.size() > 0) {
                marqueeView.setVisibility(View.VISIBLE);
                if (topTitles.size() == 1) {
                    topTitles.add(topTitles.get(0));
                }
                showMarquee(topTitles);
            } else {
                marqueeView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        menuAdapter = new MenuAdapter(getActivity(), menuDisplayList);
        mRvMenu.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mRvMenu.setAdapter(menuAdapter);
        mRvMenu.setItemAnimator(new DefaultItemAnimator());

        menuAdapter.setOnItemClickListener(new MenuAdapter.OnMenuItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if ("更多".equals(menuDisplayList.get(position).getTitle())) {
                    showMoreMenu();
                    return;
                }
                // Menu items with an empty link are ignored.
                if (!TextUtils.isEmpty(menuDisplayList.get(position).getLinkUrl())) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", menuDisplayList.get(position).getLinkUrl());
                    getActivity().startActivity(intent);
                }
            }
        });

        // The top bar is transparent while the scroll view is at the top and takes
        // home_top_color_down once it has scrolled down.
        mSvRoot.setOnScrollViewListener(new MyScrollView.OnScrollViewListener() {
            @Override
            public void onScrollToTop() {
                mLlTop.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }

            @Override
            public void onScrollDown() {
                mLlTop.setBackgroundColor(getResources().getColor(R.color.home_top_color_down));
            }
        });

    }

    /**
     * Only hides the overlay; the state in preferences is written by the click handlers, not here.
     */
    public void hideRedPacket() {
        redPacketRl.setVisibility(View.GONE);
    }

    /**
     * A null description becomes an empty string, so each notice keeps the index of its config,
     * and the click listener uses that index to look up the link.
     */
    private void showMarquee(List<HomeConfig> configs) {
        marqueeView.setTextColor(Color.RED);
        List<String> informs = new ArrayList<>();
        for (int i = 0; i < configs.size(); i++) {
            if (configs.get(i).getDescriptions() != null) {
                informs.add(configs.get(i).getDescriptions());
            } else {
                informs.add("");
            }
        }
        marqueeView.showNotices(informs);
        marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, TextView textView) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", configs.get(position).getLinkUrl());
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Does nothing while the views are unbound.
     */
    public void setNoticePointVisible(boolean flag) {
        if (mNoticePoint != null) {
            if (flag) {
                mNoticePoint.setVisibility(View.VISIBLE);
            } else {
                mNoticePoint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Implemented by the host activity, which initListener casts to this type.
     */
    public interface OnMessageClickListener {
        void onMessageClick();

    }

    SliderShowView.OnItemClickListener sliderClickListener = new SliderShowView.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            if (bannerLinks == null) {
                return;
            }
            if (bannerLinks.size() < 0) {
                return;
            }
            // position is the padded index: 0 is the copy of the last banner, size + 1 the copy of the first.
            int index = (position - 1 + bannerLinks.size()) % bannerLinks.size();
            // Banners without a link are ignored.
            if (TextUtils.isEmpty(bannerLinks.get(index))) {
                return;
            }

            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("url", bannerLinks.get(index));
            getActivity().startActivity(intent);
        }
    };

    @BindView(R.id.redPacketRl)
    RelativeLayout redPacketRl;

    /**
     * Shows the overlay; status 1 also calls ViewAnimator.bounceAndWobble on it, while any other
     * value shows it without that call.
     */
    public void showRedPacket(int status) {
        redPacketRl.setVisibility(View.VISIBLE);
        if (status == 1) {
            ViewAnimator.bounceAndWobble(redPacketRl);
        }
    }
}
