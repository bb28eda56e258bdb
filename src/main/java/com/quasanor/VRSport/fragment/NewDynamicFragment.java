/*
 * Hosts two swipeable pages, a DynamicFragment feed and a CommunityArticleFragment list, under a
 * custom tab bar, with its own title bar hidden. Tab taps, page swipes and refreshTitle keep three
 * things in step: currentTab (1 for dynamics, 2 for articles), the highlighted tab text, and the
 * pager page (0 or 1). The add button is shown with the dynamics page, hidden with articles, and
 * opens AddDynamicFragment. refreshTitle always returns to the dynamics tab.
 */
package com.quasanor.VRSport.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.fragment.find.CommunityArticleFragment;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class NewDynamicFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    private DynamicPagerAdapter pagerAdapter;

    private TextView dynamicTab;//动态tab
    private TextView articleTab;
    private ImageView addButton;//添加动态
    /**
     * 1 means dynamics (pager page 0) and 2 means articles (pager page 1).
     */
    private int currentTab;//当前tab索引

    /**
     * The same list instance is passed to DynamicPagerAdapter.
     */
    private List<BaseFragment> pages = new ArrayList<>(2);


    @Override
    public String getTitle() {
        return "";
    }

    @Override
    protected void initViews() {

        setTitleBarHidden(true);


        addButton = (ImageView) findView(R.id.img_add_dynamic);
        addButton.setOnClickListener(this);
        dynamicTab = (TextView) findView(R.id.tv_dynamic);
        dynamicTab.setOnClickListener(this);

        articleTab = (TextView) findView(R.id.tv_article);
        articleTab.setOnClickListener(this);

        viewPager = (ViewPager) findView(R.id.view_pager_dynamic);
        // The adapter keeps this list instance, so the pages added right after are visible to it
        // before setAdapter runs.
        pagerAdapter = new DynamicPagerAdapter(getActivity().getSupportFragmentManager(), pages);
        pages.add(new DynamicFragment());
        pages.add(new CommunityArticleFragment());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_newdynamic;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfff5f5f5;
    }

    @Override
    public void refreshTitle() {
        super.refreshTitle();

        // Set to 1 on every refresh, so the switch always takes the dynamics branch.
        currentTab = 1;
        switch (currentTab) {
            case 1:
                addButton.setVisibility(View.VISIBLE);
                selectTab(dynamicTab);
                viewPager.setCurrentItem(0);
                // Hands the refresh on to the dynamic page once it exists: it reloads after a post
                // (DynamicFragment.needRefresh) or redraws the row opened in the detail.
                if (pages.get(0).getView() != null) {
                    pages.get(0).refreshTitle();
                }
                break;
            case 2:
                addButton.setVisibility(View.GONE);
                selectTab(articleTab);
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab highlight, add button and currentTab in step when the user swipes. Calling
        // setCurrentItem with the page already selected leaves the pager where it is.
        if (position == 0) {
            currentTab = 1;
            selectTab(dynamicTab);
            addButton.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(0);

        }
        if (position == 1) {
            currentTab = 2;
            selectTab(articleTab);
            addButton.setVisibility(View.GONE);
            viewPager.setCurrentItem(1);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dynamic:
                currentTab = 1;
                selectTab(dynamicTab);
                addButton.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(0);
                break;
            // No visibility change is made here. Moving to page 1 fires onPageSelected, which
            // hides the add button.
            case R.id.tv_article:
                currentTab = 2;
                selectTab(articleTab);
                viewPager.setCurrentItem(1);
                break;
            case R.id.img_add_dynamic:
                Bundle bundle = new Bundle();
                bundle.putString("from","addDefault");
                activity.startFragmentWithArgs(AddDynamicFragment.class,bundle);
                break;
        }
    }

    /**
     * Greys both tabs, then darkens the chosen one, so exactly one tab is highlighted.
     */
    private void selectTab(TextView tv) {
        dynamicTab.setTextColor(0xffb2b2b2);
        articleTab.setTextColor(0xffb2b2b2);
        tv.setTextColor(0xff383838);
    }

    /**
     * Pager adapter over the fixed page instances. getItem returns the stored instance rather than
     * building a new fragment.
     */
    class DynamicPagerAdapter extends FragmentStatePagerAdapter {

        private List<BaseFragment> pages;

        public DynamicPagerAdapter(FragmentManager fm, List<BaseFragment> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            // A null list counts as no pages.
            return pages == null ? 0 : pages.size();
        }

    }
}
