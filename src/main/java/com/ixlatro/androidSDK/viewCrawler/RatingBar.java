/*
 * Subclasses the platform RatingBar, adding only the two-argument constructor that layout
 * inflation calls and no behaviour.
 */
package com.ixlatro.androidSDK.viewCrawler;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The star question's rating bar, as its layout inflates it.
 */
public class RatingBar extends android.widget.RatingBar {

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
