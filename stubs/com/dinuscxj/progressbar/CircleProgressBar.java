// Stand-in for the CircleProgressBar library (not served by the registries): a determinate progress
// view for layouts. android.widget.ProgressBar's setProgress is safe from any thread.
package com.dinuscxj.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Draws a horizontal bar, not the library's circular ring.
 */
public class CircleProgressBar extends ProgressBar {

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
