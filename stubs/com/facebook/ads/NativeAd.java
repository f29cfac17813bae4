// Stand-in for the Audience Network ad SDK (ads are not rebuilt here): loadAd() reports, on the main
// thread, a loaded ad with plain labels and a plain grey icon, without any network.
package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    private final String placementId;
    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        // Always reports a load and never calls onError, with no network request, where the SDK
        // fetches an ad.
        new Handler(Looper.getMainLooper()).post(() -> adListener.onAdLoaded(this));
    }

    public String getAdTitle() {
        return "Sponsored";
    }

    public String getAdSocialContext() {
        return "Ad " + placementId;
    }

    public String getAdBody() {
        return "An ad stands here.";
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    public Drawable getAdIcon() {
        return new ColorDrawable(0xFF9E9E9E);
    }

    public static void downloadAndDisplayImage(Drawable image, ImageView imageView) {
        imageView.setImageDrawable(image);
    }

    /**
     * Never calls onLoggingImpression, which the SDK calls when it logs an impression.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(v -> adListener.onAdClicked(this));
        }
    }
}
