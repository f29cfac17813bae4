/*
 * Each startRippleAnimation call adds three full-size child views behind the existing children.
 * Each view draws one circle that grows from a tenth of its size while fading out, repeating
 * without end, and the start offsets are spread over one cycle so the rings are staggered. A
 * second call adds three more views instead of restarting the ones already there.
 */
package media.photo.editor.tool.softwareupdate.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

/**
 * A container that draws expanding, fading circles behind its children.
 */
public class RippleBackground extends RelativeLayout {
    private static final int RIPPLE_COUNT = 3;
    private static final int RIPPLE_DURATION = 3000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        // All ripple views draw with this single paint, so changing it changes every ring.
        paint.setColor(0x401E88E5);
    }

    public void startRippleAnimation() {
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            View ripple = new View(getContext()) {
                @Override
                protected void onDraw(Canvas canvas) {
                    // The radius is half the smaller side, so the circle fits inside the view; for
                    // example a 400×300 view gives radius 150 centred at (200, 150).
                    canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
                }
            };
            // The true argument makes both child animations share the set's interpolator.
            AnimationSet animationSet = new AnimationSet(true);
            Animation scale = new ScaleAnimation(0.1f, 1f, 0.1f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            Animation fade = new AlphaAnimation(1f, 0f);
            for (Animation animation : new Animation[]{scale, fade}) {
                animation.setRepeatCount(Animation.INFINITE);
                // i·3000/3 gives offsets of 0, 1000 and 2000 ms for i = 0, 1 and 2. The
                // multiplication comes first, so integer division loses nothing.
                animation.setStartOffset(i * RIPPLE_DURATION / RIPPLE_COUNT);
                animationSet.addAnimation(animation);
            }
            // The set's duration is applied to both the scale and the fade.
            animationSet.setDuration(RIPPLE_DURATION);
            // Index 0 places the ring behind all current children, including rings added earlier,
            // so the layout's own content draws on top.
            addView(ripple, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            ripple.startAnimation(animationSet);
        }
    }
}
