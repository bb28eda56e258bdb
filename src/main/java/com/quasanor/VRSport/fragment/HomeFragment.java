package com.quasanor.VRSport.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.fragment.find.FindFragment;
import com.quasanor.VRSport.fragment.scene.TwoDSceneFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.message.NoReadMsgCountInfo;
import com.quasanor.VRSport.view.MyFragmentTabHost;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Five tabs whose index order matches tabTags and the TabWidget child order. Index 2 (sport) is
 * the default and the back-key target. Index 4 carries the unread-message badge.
 */
public class HomeFragment extends BaseFragment implements TabHost.OnTabChangeListener {

    private MyFragmentTabHost tabHost;

    private TabWidget tabWidget;
    /**
     * Holds the previously selected tab so onTabChanged can reset its icon and text colour. It
     * must be updated by hand whenever the tab changes without the listener.
     */
    private int currentTabIndex; // 当前被选中的tab的下标

    private SharedPreferences preferences;

    /**
     * Static tab request, -1 means none. It is applied once at the next refreshTitle and then
     * reset to -1.
     */
    public static int pendingTab = -1;

    private String[] tabTags;

    // 广播接收者-----------------------------------------------------

    private LocalBroadcastManager localBroadcastManager;
    private MessageReceiver messageReceiver;

    private View createTabView(int imageResId, String text, boolean checked) {
        LinearLayout linearLayout = new LinearLayout(activity);
        View tabView = getLayoutInflater().inflate(R.layout.tabhost_tab, linearLayout);
        ImageView imageView = (ImageView) tabView.findViewById(R.id.img_tab_img);
        TextView textView = (TextView) tabView.findViewById(R.id.tv_tab_text);
        imageView.setImageResource(imageResId);
        textView.setText(text);
        if (checked)
            textView.setTextColor(getColor(R.color.theme_color));
        return tabView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void refreshTitle() {
        if (pendingTab >= 0) {
            tabHost.setCurrentTab(pendingTab);
            pendingTab = -1;
        }

        // 更新消息标志
        if (tabWidget != null && tabWidget.getChildAt(4) != null) {
            ImageView imageView = (ImageView) tabWidget.getChildAt(4).findViewById(R.id.img_tab_img);
            if (imageView != null) {
                if (preferences.getBoolean("hasNoReadMessage", false))
                    imageView.setImageResource(
                            tabHost.getCurrentTab() == 4 ? R.drawable.tag_more_check_message
                                    : R.drawable.tag_more_no_check_message);
                else
                    imageView.setImageResource(
                            tabHost.getCurrentTab() == 4 ? R.drawable.tag_more_check
                            : R.drawable.tag_more_no_check);
            }

        }

        // Only the fragment of the current tab is refreshed. Each tab uses a distinct class, so at
        // most one fragment matches the instanceof check.
        if (tabTags != null) {
            for (String tag : tabTags) {
                Fragment fragment = tabHost.getFragment(tag);
                if (fragment != null && fragment instanceof BaseFragment && fragment.isAdded()) {
                    switch (tabHost.getCurrentTab()) {
                        case 0: {
                            if (fragment instanceof FindFragment) {
                                ((FindFragment) fragment).refreshTitle();
                            }
                            break;
                        }
                        case 1: {
                            if (fragment instanceof NewDynamicFragment) {
                                ((NewDynamicFragment) fragment).refreshTitle();
                            }
                            break;
                        }
                        case 2: {
                            if (fragment instanceof WatchFragment) {
                                ((WatchFragment) fragment).refreshTitle();
                            }
                            break;
                        }
                        case 3: {
                            if (fragment instanceof TwoDSceneFragment) {
                                ((TwoDSceneFragment) fragment).refreshTitle();
                            }
                            break;
                        }
                        case 4: {
                            if (fragment instanceof PersonalFragment) {
                                ((PersonalFragment) fragment).refreshTitle();
                            }
                            break;
                        }
                    }

                }
            }
        }
    }

    @Override
    public void hideKeyboard() {
        for (String tag : tabTags) {
            Fragment fragment = tabHost.getFragment(tag);
            if (fragment != null && fragment instanceof BaseFragment) {
                switch (tabHost.getCurrentTab()) {
                    case 0: {
                        if (fragment instanceof FindFragment) {
                            ((FindFragment) fragment).hideKeyboard();
                        }
                        break;
                    }
                    case 1: {
                        if (fragment instanceof NewDynamicFragment) {
                            ((NewDynamicFragment) fragment).hideKeyboard();
                        }
                        break;
                    }
                    case 2: {
                        if (fragment instanceof WatchFragment) {
                            ((WatchFragment) fragment).hideKeyboard();
                        }
                        break;
                    }
                    case 3: {
                        if (fragment instanceof TwoDSceneFragment) {
                            ((TwoDSceneFragment) fragment).hideKeyboard();
                        }
                        break;
                    }
                    case 4: {
                        if (fragment instanceof PersonalFragment) {
                            ((PersonalFragment) fragment).hideKeyboard();
                        }
                        break;
                    }
                }

            }

        }
    }

    @Override
    protected void initViews() {
        setTitleBarHidden(true);

        tabHost = (MyFragmentTabHost) findView(android.R.id.tabhost);
        tabHost.setup(activity, getChildFragmentManager(), R.id.content_frame);

        // The order must match the addTab calls below. onKeyDown indexes this array by the current
        // tab, and onTabChanged switches on these same literal tags, so a renamed or reordered tab
        // must change all three.
        tabTags = new String[]{"发现", "动态", "运动", "场景", "更多"};

        // 配置tabhost------------------------------------------------------
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("发现");
        tabSpec.setIndicator(
                createTabView(R.drawable.tag_discovery_no_check, getString(R.string.discovery), false));
        tabHost.addTab(tabSpec, FindFragment.class, null);

        TabHost.TabSpec tabSpec_01 = tabHost.newTabSpec("动态");
        tabSpec_01.setIndicator(
                createTabView(R.drawable.tag_dynamic_no_check, getString(R.string.dynamic), false));
        tabHost.addTab(tabSpec_01, NewDynamicFragment.class, null);

        TabHost.TabSpec tabSpec_03 = tabHost.newTabSpec("运动");
        tabSpec_03.setIndicator(
                createTabView(R.drawable.tag_sport_check, getString(R.string.sport), true));
        tabHost.addTab(tabSpec_03, WatchFragment.class, null);

        TabHost.TabSpec tabSpec_04 = tabHost.newTabSpec(tabTags[3]);
        tabSpec_04.setIndicator(
                createTabView(R.drawable.tag_scene_no_check, getString(R.string.scene), false));
        tabHost.addTab(tabSpec_04, TwoDSceneFragment.class, null);

        TabHost.TabSpec tabSpec_05 = tabHost.newTabSpec(tabTags[4]);
        tabSpec_05.setIndicator(
                createTabView(R.drawable.tag_more_no_check, getString(R.string.more), false));
        tabHost.addTab(tabSpec_05, PersonalFragment.class, null);

        // The tab is selected before the listener is attached, so no callback fires.
        // currentTabIndex is set by hand, and tab 2's indicator is built already checked to match.
        tabHost.setCurrentTab(2);
        tabHost.setOnTabChangedListener(this);
        currentTabIndex = 2;

        tabWidget = tabHost.getTabWidget();
        tabWidget.setDividerDrawable(null);

        // 注册推送消息广播接收器
        preferences = getDefaultPrefs();
        // Local-only broadcast. It is unregistered in onDestroy.
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        messageReceiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quasanor.VRSport.action.JpushMessage");
        localBroadcastManager.registerReceiver(messageReceiver, intentFilter);

        // 请求未读消息数目-----------------------------------------------------

        List<Object> params = new ArrayList<>(1);
        params.add(preferences.getString("userId", ""));
        requestDefault(117, params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 先处理子Fragment，再处理本Fragment
        if (tabHost.getCurrentTab() != -1) {
            // The -1 check keeps this array index in range.
            Fragment fragment = tabHost.getFragment(tabTags[tabHost.getCurrentTab()]);
            if (fragment != null && fragment instanceof BaseFragment) {
                boolean ifProcessed = ((BaseFragment) fragment).onKeyDown(keyCode, event);
                if (ifProcessed) {
                    return true;
                }
            }
        }

        // Back on any tab except sport switches to sport and consumes the key. On sport it returns
        // false so the caller handles back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (tabHost.getCurrentTab() != 2) {
                tabHost.setCurrentTab(2);
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 117: {
                BaseResponse<NoReadMsgCountInfo> baseResponse = (BaseResponse<NoReadMsgCountInfo>) msg.obj;
                NoReadMsgCountInfo msgCount = baseResponse.getMsg();
                SharedPreferences.Editor editor = preferences.edit();
                // The sum is stored both as a flag and as a count.
                editor.putBoolean("hasNoReadMessage", msgCount.getSumCount() > 0);
                editor.putInt("noReadMessageCount", msgCount.getSumCount());
                editor.apply();

                // 改变更多标志-------------------------------------------------
                if (tabWidget != null && tabWidget.getChildAt(4) != null) {
                    ImageView imageView = (ImageView) tabWidget.getChildAt(4).findViewById(R.id.img_tab_img);
                    // The icon is only ever set to the badge here, never cleared. A zero count
                    // relies on refreshTitle or onTabChanged reading the stored flag.
                    if (imageView != null && msgCount.getSumCount() > 0) {
                        imageView.setImageResource(
                                tabHost.getCurrentTab() == 4 ? R.drawable.tag_more_check_message :
                                        R.drawable.tag_more_no_check_message);
                    }
                }

                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(messageReceiver);
    }

    @Override
    public void onTabChanged(String tabId) {
        // First returns the previous tab to its unchecked grey look, then highlights the new tab
        // chosen by tag.
        ImageView otherImageView = (ImageView) tabWidget.getChildAt(currentTabIndex)
                .findViewById(R.id.img_tab_img);
        TextView otherText = (TextView) tabWidget.getChildAt(currentTabIndex)
                .findViewById(R.id.tv_tab_text);
        otherText.setTextColor(0xFF808080);

        switch (currentTabIndex) {
            case 0: {
                otherImageView.setImageResource(R.drawable.tag_discovery_no_check);
                break;
            }
            case 1: {
                otherImageView.setImageResource(R.drawable.tag_dynamic_no_check);
                break;

            }
            case 2: {
                otherImageView.setImageResource(R.drawable.tag_sport_no_check);
                break;
            }
            case 3: {
                otherImageView.setImageResource(R.drawable.tag_scene_no_check);
                break;
            }
            case 4: {
                // The "more" tab keeps its unread badge even when unselected.
                otherImageView.setImageResource(
                        preferences.getBoolean("hasNoReadMessage", false) ?
                                R.drawable.tag_more_no_check_message : R.drawable.tag_more_no_check);
                break;
            }
        }

        switch (tabId) {
            case "发现": {
                ImageView imageView = (ImageView) tabWidget
                        .getChildAt(0).findViewById(R.id.img_tab_img);
                TextView textView = (TextView) tabWidget
                        .getChildAt(0).findViewById(R.id.tv_tab_text);
                imageView.setImageResource(R.drawable.tag_discovery_check);
                textView.setTextColor(getColor(R.color.theme_color));
                currentTabIndex = 0;
                break;
            }
            case "动态": {
                ImageView imageView = (ImageView) tabWidget
                        .getChildAt(1).findViewById(R.id.img_tab_img);
                TextView textView = (TextView) tabWidget
                        .getChildAt(1).findViewById(R.id.tv_tab_text);
                imageView.setImageResource(R.drawable.tag_dynamic_check);
                textView.setTextColor(getColor(R.color.theme_color));
                currentTabIndex = 1;
                break;
            }
            case "运动": {
                ImageView imageView = (ImageView) tabWidget
                        .getChildAt(2).findViewById(R.id.img_tab_img);
                TextView textView = (TextView) tabWidget
                        .getChildAt(2).findViewById(R.id.tv_tab_text);
                imageView.setImageResource(R.drawable.tag_sport_check);
                textView.setTextColor(getColor(R.color.theme_color));
                currentTabIndex = 2;
                break;
            }
            case "场景": {
                ImageView imageView = (ImageView) tabWidget
                        .getChildAt(3).findViewById(R.id.img_tab_img);
                TextView textView = (TextView) tabWidget
                        .getChildAt(3).findViewById(R.id.tv_tab_text);
                imageView.setImageResource(R.drawable.tag_scene_check);
                textView.setTextColor(getColor(R.color.theme_color));
                currentTabIndex = 3;
                break;
            }
            case "更多": {
                ImageView imageView = (ImageView) tabWidget
                        .getChildAt(4).findViewById(R.id.img_tab_img);
                TextView textView = (TextView) tabWidget
                        .getChildAt(4).findViewById(R.id.tv_tab_text);
                imageView.setImageResource(preferences.getBoolean("hasNoReadMessage", false) ?
                        R.drawable.tag_more_check_message : R.drawable.tag_more_check);
                textView.setTextColor(getColor(R.color.theme_color));
                currentTabIndex = 4;
                break;
            }
        }

    }

    /**
     * Any broadcast with the registered action marks messages unread, whatever its content. The
     * flag is persisted so that later refreshTitle and onTabChanged calls keep the badge.
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 收到消息，修改我页面图标-----------------------------------------------------
            ImageView imageView = (ImageView) tabWidget.getChildAt(4).findViewById(R.id.img_tab_img);
            imageView.setImageResource(tabHost.getCurrentTab() == 4 ?
                    R.drawable.tag_more_check_message : R.drawable.tag_more_no_check_message);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("hasNoReadMessage", true);
            editor.apply();
        }
    }
}
