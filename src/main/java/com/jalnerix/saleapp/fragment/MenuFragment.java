/*
 * Shows a four-column grid of menu items from a list the host supplies through setHomeConfigs, and
 * opens an item's link URL in WebViewActivity when it is tapped. It also shows a repair badge on
 * the item whose id is "112". View setup and the "repair" EventBus event both post what 666 to a
 * handler. That handler reads the stored message-type list and, when type "9" has a count of at
 * least one and repairState is "0", rebuilds the adapter with a badge listener. The preference
 * repairState is shared state: "0" lets the badge show, "1" records that it has shown, and tapping
 * the badged item sets it back to "0".
 */
package com.jalnerix.saleapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jalnerix.saleapp.R;
import com.jalnerix.saleapp.activity.WebViewActivity;
import com.jalnerix.saleapp.c.MenuAdapter;
import com.jalnerix.saleapp.base.BaseFragment;
import com.jalnerix.saleapp.entity.EventMessage;
import com.jalnerix.saleapp.entity.HomeConfig;
import com.jalnerix.saleapp.e.PreferenceHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuFragment extends BaseFragment {

    @BindView(R.id.fragment_rv_menu)
    RecyclerView menuRv;

    private MenuAdapter adapter;

    /**
     * Supplied by the host via setHomeConfigs and used in place. It must be set before
     * initListener runs, because that method and the event handler read it with no null check.
     */
    private List<HomeConfig> homeConfigs;

    /**
     * Snapshot used only while refreshMessageBadge rebuilds the adapter.
     */
    private List<HomeConfig> backupConfigs;

    /** id为112的菜单项下标， 默认-1 */
    private int repairIndex = -1;

    /**
     * Kept in a field so the handler's weak reference stays reachable for the fragment's lifetime;
     * without this strong reference the callback could be collected and messages would be dropped
     * silently. WeakCallbackHandler ignores the boolean returned here.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            refreshMessageBadge(msg.what);
            return false;
        }
    };

    /**
     * Built with the no-argument Handler constructor, so it is tied to the Looper of the thread
     * that constructs the fragment, and messages are handled on that thread.
     */
    private WeakCallbackHandler handler = new WeakCallbackHandler(handlerCallback);

    /**
     * Holds its callback weakly so a queued message does not keep the callback, and through it the
     * fragment, reachable. A message that arrives after the callback is collected is dropped.
     */
    static class WeakCallbackHandler extends Handler {
        WeakReference<Callback> callbackRef;

        private WeakCallbackHandler(Callback callback) {
            this.callbackRef = new WeakReference<Callback>(callback);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (callbackRef != null && callbackRef.get() != null)
                callbackRef.get().handleMessage(msg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unregistered in onDestroy. EventBus throws if the same object registers twice, so this
        // runs once per instance, not with each view the pager rebuilds.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initListener() {
        // First adapter; refreshMessageBadge may later replace it, which is why the click listener
        // is attached again there.
        adapter = new MenuAdapter(getActivity(), getHomeConfigs());
        menuRv.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        menuRv.setAdapter(adapter);
        menuRv.setItemAnimator(new DefaultItemAnimator());
        //添加菜单项的点击事件监听
        adapter.setOnItemClickListener(new MenuAdapter.OnMenuItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // TextUtils.isEmpty is true for null too, so items with no link ignore taps.
                if (!TextUtils.isEmpty(getHomeConfigs().get(position).getLinkUrl())) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", getHomeConfigs().get(position).getLinkUrl());
                    getActivity().startActivity(intent);
                }
            }
        });

        // 存在id为112的菜单项时重置repairState并刷新红点
        for (int i = getHomeConfigs().size() - 1; i >= 0; i--) {
            // Scans from the end, so with several "112" items only the last one triggers this.
            // Resetting repairState to "0" first lets the badge pass in refreshMessageBadge
            // rebuild the grid.
            if ("112".equals(getHomeConfigs().get(i).getId())) {
                PreferenceHelper.putValue("repairState", "0");
                Message msg = handler.obtainMessage();
                // 666 is the only what value refreshMessageBadge acts on.
                msg.what = 666;
                msg.sendToTarget();
                return;
            }
        }
    }

    public List<HomeConfig> getHomeConfigs() {
        return homeConfigs;
    }

    /** 接收EventBus发送过来的"repair"：记录id为112的菜单项下标并刷新红点 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initRepair(EventMessage eventMessage) {
        // Unlike initListener, this leaves repairState unchanged, so the badge pass rebuilds the
        // grid only if repairState is already "0".
        if ("repair".equals(eventMessage.getMessage())) {
            for (int i = getHomeConfigs().size() - 1; i >= 0; i--) {
                if ("112".equals(getHomeConfigs().get(i).getId())) {
                    // The index lets refreshMessageBadge mark that item with messageState "1"; it
                    // stays -1 until this event has been received.
                    repairIndex = i;
                    Message msg = handler.obtainMessage();
                    msg.what = 666;
                    msg.sendToTarget();
                    return;
                }
            }
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        return R.layout.menu_fragment_layout;
    }

    public void setHomeConfigs(List<HomeConfig> homeConfigs) {
        this.homeConfigs = homeConfigs;
    }

    /** 用于更新菜单的红点信息 */
    private void refreshMessageBadge(int what) {
        switch (what) {
            case 666:
                // Defaults to an empty string, which new JSONArray rejects with a JSONException.
                // That is caught below and no badge is shown.
                String msgTypeBadge = PreferenceHelper.getValue("messageTypeList", "");
                try {
                    // 解析消息类型列表
                    JSONArray defaultTypeArray = new JSONArray(msgTypeBadge);
                    // Reads entries shaped like {"messageType":"9","messageNum":2}. Scanning from
                    // the end and breaking after the first type "9" means only the last such entry
                    // counts. With messageNum 2 and repairState "0" the grid is rebuilt; with
                    // messageNum 0, or the key missing (read as -1), nothing changes.
                    for (int j = defaultTypeArray.length() - 1; j >= 0; j--) {
                        JSONObject defaultJson = defaultTypeArray.getJSONObject(j);
                        String type = defaultJson.optString("messageType", "Default Null");
                        if ("9".equals(type)) {

                            if (defaultJson.optInt("messageNum", -1) >= 1) {
                                // repairState为"0"时显示红点
                                if ("0".equals(PreferenceHelper.getValue("repairState"))) {
                                    // Set to "1" before rebuilding, so a later 666 message does
                                    // not rebuild again until a badged item is tapped or
                                    // initListener resets it.
                                    PreferenceHelper.putValue("repairState", "1");
                                    if (-1 != repairIndex) {
                                        getHomeConfigs().get(repairIndex).setMessageState("1");
                                    }
                                    // Copying out, clearing and re-adding leaves the shared list
                                    // with the same items in the same order.
                                    backupConfigs = new ArrayList<>();
                                    backupConfigs.addAll(getHomeConfigs());
                                    getHomeConfigs().clear();
                                    getHomeConfigs().addAll(backupConfigs);
                                    adapter = null;
                                    // A fresh adapter replaces the one from initListener, so both
                                    // listeners must be attached to it here; the badge listener
                                    // makes each non-null icon it receives visible.
                                    adapter = new MenuAdapter(getActivity(), getHomeConfigs());
                                    menuRv.setAdapter(adapter);
                                    adapter.setBadgeListener(new MenuAdapter.MenuBadgeListener() {
                                        @Override
                                        public void onBadgeBound(ImageView ivIcon) {
                                            if (ivIcon != null) {
                                                ivIcon.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    });
                                    //添加菜单项的点击事件监听
                                    adapter.setOnItemClickListener(new MenuAdapter.OnMenuItemClickListener() {
                                        @Override
                                        public void onItemClick(View v, int position) {
                                            // Tapping the badged item hides its badge view, sets
                                            // repairState back to "0" and clears messageState
                                            // before rebinding that row, then follows the link as
                                            // usual.
                                            if ("1".equals(getHomeConfigs().get(position).getMessageState())) {
                                                v.findViewById(R.id.item_menu_repair_img).setVisibility(View.GONE);
                                                PreferenceHelper.putValue("repairState", "0");
                                                getHomeConfigs().get(position).setMessageState(null);
                                                adapter.notifyItemChanged(position);
                                            }
                                            if (!TextUtils.isEmpty(getHomeConfigs().get(position).getLinkUrl())) {
                                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                                intent.putExtra("url", getHomeConfigs().get(position).getLinkUrl());
                                                getActivity().startActivity(intent);
                                            }
                                        }
                                    });
                                }
                            }

                            break;
                        }
                    }
                } catch (JSONException e) {
                    // Any JSON error stops the pass before the grid is rebuilt, because the
                    // rebuild is followed directly by break.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
