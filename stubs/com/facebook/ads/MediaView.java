// Stand-in for the Audience Network ad SDK (ads are not rebuilt here): the native ad's media view,
// which shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
    private NativeAd nativeAd;

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        // Only stores the ad, where the SDK's view shows its media.
        this.nativeAd = nativeAd;
    }
}
