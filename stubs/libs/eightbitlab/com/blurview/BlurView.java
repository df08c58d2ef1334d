// Stand-in for the BlurView library: a FrameLayout that keeps the setupWith(...) call chain.
// Blurring the views behind it needs a renderer, so once set up with a radius above zero it
// draws a plain translucent tint behind its children instead.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {

    private static final int TINT_COLOR = 0x8C1E1E1E;

    private ViewGroup root;
    /**
     * Starts at 0, so a view set up without setBlurRadius draws no tint, whereas the real BlurView
     * blurs with a default radius in that case.
     */
    private float blurRadius;

    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Takes the view whose content would be blurred; returns this view for the chained calls. */
    public BlurView setupWith(ViewGroup rootView) {
        root = rootView;
        invalidate();
        return this;
    }

    /** The drawable that would clear each blurred frame; no frame is rendered here, so unused. */
    public BlurView setFrameClearDrawable(Drawable frameClearDrawable) {
        return this;
    }

    public BlurView setBlurRadius(float radius) {
        blurRadius = radius;
        invalidate();
        return this;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (root != null && blurRadius > 0f) {
            canvas.drawColor(TINT_COLOR);
        }
        super.dispatchDraw(canvas);
    }
}
