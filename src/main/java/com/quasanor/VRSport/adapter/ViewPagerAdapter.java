/*
 * Supplies a ViewPager with a fixed list of page views, which are either passed in directly or
 * built as ImageViews from image URLs. Pages are added to and removed from the container by
 * position, and each page's view is also its key object.
 */
package com.quasanor.VRSport.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solrolin.framework.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> views = new ArrayList<>();

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    /**
     * Builds one full-width ImageView per URL, adds the shared click listener to each, and loads
     * each image through the activity. hasFullUrl says whether the entries are already absolute or
     * still need the server prefix.
     */
    public ViewPagerAdapter(boolean hasFullUrl,BaseActivity activity,
                            List<String> imageUrls,View.OnClickListener listener){
        for (String json : imageUrls) {
            ImageView imageView = new ImageView(activity);
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setOnClickListener(listener);
            // relative paths get the server prefix
            String imgUrl = (hasFullUrl ? json : ("http://www.sport-host.example/vrbicycle" + json));
            activity.loadImage(imgUrl,imageView);
            views.add(imageView);
        }
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Page keys are the views themselves, which is what instantiateItem returns.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

}
