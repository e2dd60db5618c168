package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Google Mobile Ads' banner view, which is not served here: an empty view in the
 * layout; no ads are served, so loadAd shows nothing and the view takes no height.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty, unlike the library, which requests and shows a banner.
     */
    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always zero height here.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }
}
