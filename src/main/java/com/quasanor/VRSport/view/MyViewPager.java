package com.quasanor.VRSport.view;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * The pager of ImageCycleView, which builds it in code.
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }
}
