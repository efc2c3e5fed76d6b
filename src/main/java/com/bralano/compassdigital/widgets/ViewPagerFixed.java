/*
 * Once disablePaging is called, the pager refuses both to intercept and to handle touches, so user
 * swipes no longer move it. No member turns paging back on.
 */
package com.bralano.compassdigital.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off; setCurrentItem still changes the page.
 */
public class ViewPagerFixed extends ViewPager {
    private boolean pagingEnabled = true;

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void disablePaging() {
        pagingEnabled = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so with paging off ViewPager never sees the event and no drag
        // starts.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
