/*
 * Full-screen image viewer that pages through a list of image URLs or paths passed in the fragment
 * arguments. The title bar is hidden, and refreshTitle builds the pager adapter from the arguments
 * and opens it at the requested index. Pressing back or tapping an image pops the fragment with
 * "from" set to "checkImg".
 */
package com.quasanor.VRSport.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.ViewPagerAdapter;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;

public class CheckImgFragment extends BaseFragment {

    private ViewPager viewPager;

    @Override
    protected void initViews() {
        setTitleBarHidden(true);
        viewPager = (ViewPager) findView(R.id.viewPager);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and turned into a pop that carries the same "from" marker as an image
        // tap, so the screen below sees one kind of result either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bundle = new Bundle();
            bundle.putString("from", "checkImg");
            activity.popFragment(bundle);
            return true;
        }
        return false;
    }

    @Override
    public String getTitle() {
        return getString(R.string.check_img);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    public void refreshTitle() {
        Bundle bundle = getArgs();
        // Without an "index" argument the pager opens at the first image; "isAbsolute" defaults to
        // true.
        int index = bundle.getInt("index", 0);
        boolean isAbsolute = bundle.getBoolean("isAbsolute", true);
        ArrayList<String> imgList = getArgs().getStringArrayList("urlList");
        // Without a "urlList" argument no adapter is set and the pager stays empty.
        if (imgList == null) return;
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(isAbsolute, activity, imgList, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("from", "checkImg");
                activity.popFragment(bundle);
            }
        });
        viewPager.setAdapter(pagerAdapter);
        // Example: an index of 2 with five images opens on the third image.
        viewPager.setCurrentItem(index);
    }

    @Override
    public int getBackgroundResId() {
        return R.color.black;
    }
}
