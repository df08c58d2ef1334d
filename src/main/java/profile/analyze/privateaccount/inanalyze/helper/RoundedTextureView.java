/*
 * Sets up the outline and clipping once in the constructor; the outline provider then reads the
 * view's size each time the framework asks for it.
 */
package profile.analyze.privateaccount.inanalyze.helper;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * A TextureView whose outline is a rounded rectangle, so the video drawn on it shows rounded
 * corners once clipping to the outline is on (the screens turn it on too).
 */
public class RoundedTextureView extends TextureView {
    private static final float RADIUS_DP = 20f;

    public RoundedTextureView(Context context) {
        this(context, null);
    }

    public RoundedTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 20 dp in pixels, for example 60 px at density 3; it is worked out once, so a later
        // density change is not picked up.
        float radius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Covers the whole view at its current size, with every corner given the same
                // radius.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
