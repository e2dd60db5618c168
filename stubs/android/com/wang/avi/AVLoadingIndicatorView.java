package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the AVLoadingIndicatorView library, which is not served here: a plain spinning
 * progress view.
 */
public class AVLoadingIndicatorView extends ProgressBar {

    /**
     * Only the layout constructor here; the library also has one taking just a Context.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
