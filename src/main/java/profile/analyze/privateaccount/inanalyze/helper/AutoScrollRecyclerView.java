package profile.analyze.privateaccount.inanalyze.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that scrolls itself slowly along its layout direction once startAutoScroll is
 * called, while it is attached to a window. At the end of the list it jumps back to the first
 * item when looping is on, else it stops. A tap on an item goes to the OnItemClickListener with
 * the item's adapter position and is not passed on to the item's own views.
 */
public class AutoScrollRecyclerView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private static final long TICK_MS = 30L;
    private static final int STEP_DP = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scroller = this::scrollStep;
    private boolean autoScroll;
    private boolean loopEnabled;
    private OnItemClickListener onItemClickListener;

    public AutoScrollRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public AutoScrollRecyclerView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoScrollRecyclerView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        GestureDetector tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (onItemClickListener == null || !tapDetector.onTouchEvent(e)) {
                    return false;
                }
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                int position = child == null ? NO_POSITION : rv.getChildAdapterPosition(child);
                if (position == NO_POSITION) {
                    return false;
                }
                onItemClickListener.onItemClick(position);
                return true;
            }
        });
    }

    public void startAutoScroll() {
        autoScroll = true;
        handler.removeCallbacks(scroller);
        if (isAttachedToWindow()) {
            handler.postDelayed(scroller, TICK_MS);
        }
    }

    public void setLoopEnabled(boolean loopEnabled) {
        this.loopEnabled = loopEnabled;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void scrollStep() {
        LayoutManager layoutManager = getLayoutManager();
        if (!autoScroll || layoutManager == null || getAdapter() == null) {
            return;
        }
        boolean horizontal = layoutManager.canScrollHorizontally();
        boolean atEnd = horizontal ? !canScrollHorizontally(1) : !canScrollVertically(1);
        if (atEnd && getAdapter().getItemCount() > 0 && getChildCount() > 0) {
            if (!loopEnabled) {
                autoScroll = false;
                return;
            }
            scrollToPosition(0);
        } else {
            int step = Math.max(1, Math.round(STEP_DP * getResources().getDisplayMetrics().density));
            scrollBy(horizontal ? step : 0, horizontal ? 0 : step);
        }
        handler.postDelayed(scroller, TICK_MS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scroller);
        super.onDetachedFromWindow();
    }
}
