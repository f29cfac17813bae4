// Stand-in for the BlurDialogFragment library's engine (not served by the registries): it keeps the
// settings its callers set; the app never asks it to blur.
package fr.tvbarthel.lib.blurdialogfragment;

import android.app.Activity;

/**
 * Only stores settings, where the library's engine uses them to blur the activity behind a dialog.
 */
public class BlurDialogEngine {
    private final Activity holdingActivity;
    private int blurRadius;
    private float downScaleFactor;
    private boolean debug;
    private boolean blurActionBar;
    private boolean useRenderScript;

    public BlurDialogEngine(Activity holdingActivity) {
        this.holdingActivity = holdingActivity;
    }

    public void setBlurRadius(int radius) {
        blurRadius = radius;
    }

    public void setDownScaleFactor(float factor) {
        downScaleFactor = factor;
    }

    public void debug(boolean enable) {
        debug = enable;
    }

    public void setBlurActionBar(boolean enable) {
        blurActionBar = enable;
    }

    public void setUseRenderScript(boolean useRenderScript) {
        this.useRenderScript = useRenderScript;
    }
}
