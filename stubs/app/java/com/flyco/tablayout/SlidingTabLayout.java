/*
 * Stands in for com.flyco.tablayout.SlidingTabLayout (FlycoTabLayout), which no registry serves.
 * Only the member the app calls (setViewPager) is here; the design library's TabLayout does the work.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A tab strip whose tabs are the pages of a ViewPager, titled by the adapter's page titles.
 */
public class SlidingTabLayout extends TabLayout {

    public SlidingTabLayout(Context context) {
        super(context);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        setupWithViewPager(viewPager);
    }
}
