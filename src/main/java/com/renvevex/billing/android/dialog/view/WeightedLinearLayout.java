/*
 * Widens a linear layout to at least a fraction of the screen width, but only when its parent caps
 * its width. It measures normally first. It then uses the minor weight when the display is
 * narrower than tall, and the major weight otherwise. If the first result fell short, it measures
 * again at that fixed width.
 */
package com.renvevex.billing.android.dialog.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

/**
 * Linear layout that enforces a minimum width as a fraction of the screen width,
 * using the minor weight in portrait and the major weight in landscape.
 */
public class  WeightedLinearLayout extends LinearLayout {
	
	private float mMajorWeight = 0;
    private float mMinorWeight = 0;

    /**
     * Leaves both weights at zero, so onMeasure never widens this layout.
     */
    public WeightedLinearLayout (Context context) {
        super(context);
    }
    
    /**
     * Constructs instance with weight parameters.
     */
    public WeightedLinearLayout (Context context, float majorWeight, float minorWeight) {
    	super(context);
    	mMajorWeight = majorWeight;
    	mMinorWeight = minorWeight;
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        boolean portrait = metrics.widthPixels < metrics.heightPixels;
        int screenWidth = metrics.widthPixels;
        int measureMode = MeasureSpec.getMode(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int newWidth = getMeasuredWidth();
        boolean changed = false;
        int newHeight = getMeasuredHeight();
        
        float weight = portrait ? mMinorWeight : mMajorWeight;
       

        int newWidthSpec = MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY);
        int newHeightSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);

        // For example, on a 1080 px wide portrait screen with minor weight 0.9 and a first pass of
        // 600 px, 600 < 972, so it remeasures at exactly 972 px with the height fixed at the first
        // pass.
        if (measureMode == MeasureSpec.AT_MOST && weight > 0 && newWidth < screenWidth * weight) {
            newWidthSpec = MeasureSpec.makeMeasureSpec((int)(screenWidth * weight), MeasureSpec.EXACTLY);
            changed = true;
        }

        if (changed) {
            super.onMeasure(newWidthSpec, newHeightSpec);
        }
    }
}
