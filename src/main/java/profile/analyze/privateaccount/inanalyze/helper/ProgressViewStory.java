/*
 * Builds one bar per story and fills them from a single Runnable that is reposted on a main-thread
 * Handler. Each tick works out the time spent on the current bar from uptime readings plus time
 * banked at pause, and sets that bar's horizontal scale from it, so a late frame never slows the
 * fill. setStoriesCount rebuilds the bars and stops any run, so a run started before it has to be
 * started again.
 */
package profile.analyze.privateaccount.inanalyze.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import profile.analyze.privateaccount.inanalyze.R;

/**
 * Story progress bar: a row of thin bars, one per story. startStories fills the bars one after
 * another, each over the story duration (timed on the main looper, so it does not depend on the
 * system animation scale); the listener hears onNext when a bar is full and the next one starts,
 * and onComplete when the last bar is full. pause and resume hold and continue the running bar
 * (resume does nothing before start or after the end); destroy stops it for good.
 */
public class ProgressViewStory extends LinearLayout {

    public interface StoriesListener {
        void onNext();

        void onPrev();

        void onComplete();
    }

    /**
     * Delay between ticks, about sixty redraws a second.
     */
    private static final long FRAME_MS = 16L;

    /**
     * The filled part of each bar, by story index; it is scaled along X from its left edge, from 0
     * (empty) to 1 (full).
     */
    private final List<View> fronts = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance, so removeCallbacks cancels exactly the ticks that were posted.
     */
    private final Runnable ticker = this::tick;
    private StoriesListener storiesListener;
    private long storyDuration = 3000L;
    /**
     * -1 means not started, finished or destroyed; resume and tick do nothing while it is -1.
     */
    private int current = -1;
    private boolean running;
    /**
     * startedAt is the uptime at which the current running stretch began, and elapsed is the time
     * banked before the last pause. For example, 1000 ms run, then pause, then a 5 s wait, then
     * resume counts only 1000 ms.
     */
    private long startedAt;
    private long elapsed;

    public ProgressViewStory(Context context) {
        this(context, null);
    }

    public ProgressViewStory(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressViewStory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        // Starts with one bar, so the view is never empty.
        setStoriesCount(1);
    }

    public void setStoriesCount(int count) {
        // Stops ticking first, because the bar indices are about to change.
        destroy();
        removeAllViews();
        fronts.clear();
        // A 2 dp gap converted to pixels; at density 2.625 it is round(5.25) = 5 px.
        int gap = Math.round(2 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            FrameLayout bar = new FrameLayout(getContext());
            bar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.progress_secondary));
            View front = new View(getContext());
            front.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.progress_max_active));
            front.setPivotX(0f);
            front.setScaleX(0f);
            bar.addView(front, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Zero width with weight 1 gives every bar an equal share of the row.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            // Only bars after the first get a left margin, so gaps fall between bars and not at
            // the edge.
            params.setMargins(i == 0 ? 0 : gap, 0, 0, 0);
            addView(bar, params);
            fronts.add(front);
        }
    }

    public void setStoryDuration(long duration) {
        // Negative values become 0, and a zero duration fills each bar on its first tick.
        storyDuration = Math.max(0L, duration);
    }

    public void setStoriesListener(StoriesListener storiesListener) {
        this.storiesListener = storiesListener;
    }

    public void startStories() {
        // Cancels any earlier run and empties every bar, so a restart always begins at the first
        // story.
        destroy();
        for (View front : fronts) {
            front.setScaleX(0f);
        }
        // With no bars (count 0) nothing runs and current stays -1, so resume stays inert too.
        if (!fronts.isEmpty()) {
            current = 0;
            elapsed = 0L;
            running = true;
            startedAt = SystemClock.uptimeMillis();
            handler.post(ticker);
        }
    }

    public void pause() {
        if (running) {
            running = false;
            // Banks the time run since startedAt; the running check keeps a second pause from
            // adding it twice.
            elapsed += SystemClock.uptimeMillis() - startedAt;
            handler.removeCallbacks(ticker);
        }
    }

    public void resume() {
        // The running check keeps resume from posting a second ticker alongside one that is
        // already queued.
        if (!running && current >= 0) {
            running = true;
            startedAt = SystemClock.uptimeMillis();
            handler.post(ticker);
        }
    }

    public void destroy() {
        handler.removeCallbacks(ticker);
        running = false;
        // Bars keep their fill here; only startStories resets them to empty.
        current = -1;
    }

    // Fills the running bar by the time spent on it (pauses left out); a full bar hands on to the
    // next one, or ends the stories after the last.
    private void tick() {
        // A tick that arrives after pause or destroy does nothing.
        if (!running || current < 0) {
            return;
        }
        long spent = elapsed + SystemClock.uptimeMillis() - startedAt;
        // With a 3000 ms duration and 1500 ms spent, progress is 0.5; the zero-duration case skips
        // the division.
        float progress = storyDuration == 0 ? 1f : Math.min(1f, (float) spent / storyDuration);
        fronts.get(current).setScaleX(progress);
        if (progress < 1f) {
            handler.postDelayed(ticker, FRAME_MS);
        } else if (current + 1 < fronts.size()) {
            current++;
            elapsed = 0L;
            startedAt = SystemClock.uptimeMillis();
            handler.postDelayed(ticker, FRAME_MS);
            if (storiesListener != null) {
                storiesListener.onNext();
            }
        } else {
            // destroy runs before onComplete, so the listener can call startStories again to
            // restart.
            destroy();
            if (storiesListener != null) {
                storiesListener.onComplete();
            }
        }
    }
}
