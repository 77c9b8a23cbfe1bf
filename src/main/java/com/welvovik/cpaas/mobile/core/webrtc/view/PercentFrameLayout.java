/*
 * Stacks every child over the group's whole area. onMeasure takes the size the parent's specs give
 * and measures each child to exactly that size. onLayout then places each visible child at the
 * group's top-left corner with that size.
 */
package com.welvovik.cpaas.mobile.core.webrtc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewGroup that lays each child over its whole area.
 */
public class PercentFrameLayout extends ViewGroup {

    public PercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec's size for AT_MOST and EXACTLY; only an UNSPECIFIED spec
        // yields Integer.MAX_VALUE.
        int width = getDefaultSize(Integer.MAX_VALUE, widthMeasureSpec);
        int height = getDefaultSize(Integer.MAX_VALUE, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children were measured above but are not laid out; INVISIBLE ones still are.
            if (child.getVisibility() != GONE) {
                // Child coordinates are relative to this group: left 10 and right 310 give a child
                // from 0 to 300.
                child.layout(0, 0, right - left, bottom - top);
            }
        }
    }
}
