package com.quasanor.VRSport.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.solrolin.framework.BaseFragmentImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * FragmentTabHost that hides and shows its tab fragments instead of detaching them, so a tab
 * keeps its views and state (a framework fragment runs initViews each time its view is created).
 * Like the framework's activity, it hides the keyboard of the tab it leaves and refreshes the
 * title of a tab that is shown again.
 */
public class MyFragmentTabHost extends FragmentTabHost {

    private static class TabInfo {
        private final String tag;
        private final Class<?> clss;
        private final Bundle args;
        private Fragment fragment;

        private TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    private final List<TabInfo> tabs = new ArrayList<>();
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;
    private TabInfo lastTab;
    private boolean attached;

    public MyFragmentTabHost(Context context) {
        super(context);
    }

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup(context, manager, containerId);
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = containerId;
    }

    /**
     * The tab is kept here, not in the superclass, so only this class adds and switches the
     * fragments.
     */
    @Override
    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                View view = new View(context);
                view.setMinimumWidth(0);
                view.setMinimumHeight(0);
                return view;
            }
        });
        TabInfo info = new TabInfo(tabSpec.getTag(), clss, args);
        if (attached) {
            info.fragment = fragmentManager.findFragmentByTag(info.tag);
            if (info.fragment != null && !info.fragment.isHidden()) {
                fragmentManager.beginTransaction().hide(info.fragment).commit();
            }
        }
        tabs.add(info);
        addTab(tabSpec);
    }

    /**
     * The tab widget of this host's own hierarchy, found also while the host is not yet in a
     * window.
     */
    @Override
    public TabWidget getTabWidget() {
        return (TabWidget) findViewById(android.R.id.tabs);
    }

    /**
     * Returns the fragment of the tab with this tag, or null while the tab has not been shown.
     */
    public Fragment getFragment(String tag) {
        for (TabInfo tab : tabs) {
            if (tab.tag.equals(tag) && tab.fragment != null) {
                return tab.fragment;
            }
        }
        return fragmentManager == null ? null : fragmentManager.findFragmentByTag(tag);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (fragmentManager == null) {
            return;
        }
        String currentTag = getCurrentTabTag();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Fragments restored by the manager are picked up again; all but the current one hidden.
        for (TabInfo tab : tabs) {
            tab.fragment = fragmentManager.findFragmentByTag(tab.tag);
            if (tab.fragment != null) {
                if (tab.tag.equals(currentTag)) {
                    lastTab = tab;
                    if (tab.fragment.isHidden()) {
                        ft.show(tab.fragment);
                    }
                } else if (!tab.fragment.isHidden()) {
                    ft.hide(tab.fragment);
                }
            }
        }
        attached = true;
        Fragment shown = switchTab(currentTag, ft);
        ft.commit();
        fragmentManager.executePendingTransactions();
        refresh(shown);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        if (attached) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment shown = switchTab(tabId, ft);
            ft.commit();
            refresh(shown);
        }
        // The superclass has no tabs of its own; it only passes the change to the listener.
        super.onTabChanged(tabId);
    }

    /**
     * Hides the last tab and adds or shows the tab with this tag in the transaction. Returns the
     * fragment that was shown again, or null when none was.
     */
    private Fragment switchTab(String tag, FragmentTransaction ft) {
        TabInfo newTab = null;
        for (TabInfo tab : tabs) {
            if (tab.tag.equals(tag)) {
                newTab = tab;
            }
        }
        if (newTab == lastTab) {
            return null;
        }
        if (lastTab != null && lastTab.fragment != null) {
            if (lastTab.fragment instanceof BaseFragmentImpl && lastTab.fragment.isAdded()) {
                ((BaseFragmentImpl) lastTab.fragment).hideKeyboard();
            }
            ft.hide(lastTab.fragment);
        }
        lastTab = newTab;
        if (newTab == null) {
            return null;
        }
        if (newTab.fragment == null) {
            newTab.fragment = Fragment.instantiate(context, newTab.clss.getName(), newTab.args);
            ft.add(containerId, newTab.fragment, newTab.tag);
            return null;
        }
        ft.show(newTab.fragment);
        return newTab.fragment;
    }

    private void refresh(Fragment shown) {
        // A fragment whose view is not built yet gets its title when the view is created.
        if (shown instanceof BaseFragmentImpl && shown.getView() != null) {
            ((BaseFragmentImpl) shown).refreshTitle();
        }
    }
}
