// Stand-in for the Audience Network ad SDK (ads are not rebuilt here): the ad-choices mark, which
// shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        // Ignores nativeAd and expandable and draws nothing, where the SDK's view shows the
        // AdChoices icon.
        super(context);
    }
}
