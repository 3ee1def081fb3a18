package com.jalnerix.saleapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalnerix.commonlibrary.widget.TabIndicatorView;
import com.jalnerix.saleapp.R;
import com.jalnerix.saleapp.ServerUrls;
import com.jalnerix.saleapp.base.BaseActivity;
import com.jalnerix.saleapp.e.PreferenceHelper;
import com.jalnerix.saleapp.entity.EventMessage;
import com.jalnerix.saleapp.fragment.HomeFragment;
import com.jalnerix.saleapp.fragment.MenuFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The home after login: HomeFragment above the bottom tab. Shows the unread message count, the notice point and the
 * red packet from the saved preferences, again on "red_packet" and "foreground", and opens the message page.
 */
public class MainActivity extends BaseActivity implements HomeFragment.OnMessageClickListener {

    private TabIndicatorView homeTab;
    private HomeFragment homeFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        homeTab = findViewById(R.id.main_tab_home);
        homeTab.setTabChecked(true);
    }

    @Override
    public void initData() {
        homeFragment = HomeFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.main_frame_container, homeFragment).commit();
        // A menu page registers for "repair" and queues its badge check while it is being created, right after it is
        // attached: posted then, "repair" reaches it before that check runs.
        // The pages are HomeFragment's children, so the callbacks also watch child managers.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager manager, Fragment fragment, Context context) {
                if (fragment instanceof MenuFragment) {
                    new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(new EventMessage("repair")));
                }
            }
        }, true);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showMessageState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(EventMessage eventMessage) {
        if ("red_packet".equals(eventMessage.getMessage()) || "foreground".equals(eventMessage.getMessage())) {
            showMessageState();
        }
    }

    /**
     * Unread count and notice point from "messageNum"; the red packet from "redEnvelopesState" (none, or "3" once
     * closed, hides it); "repair" lets the menu pages check their badge against the new message list.
     */
    private void showMessageState() {
        int messageNum = Integer.parseInt(PreferenceHelper.getValue("messageNum", "0"));
        homeTab.setUnReadCount(messageNum);
        homeFragment.setNoticePointVisible(messageNum > 0);
        String state = PreferenceHelper.getValue("redEnvelopesState");
        if (TextUtils.isEmpty(state) || "3".equals(state)) {
            homeFragment.hideRedPacket();
        } else {
            homeFragment.showRedPacket(Integer.parseInt(state));
        }
        EventBus.getDefault().post(new EventMessage("repair"));
    }

    @Override
    public void onMessageClick() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", ServerUrls.getMessageRemindUrl());
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
