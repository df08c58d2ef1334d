/*
 * Host stand-in for the start command (stubs/start): Robolectric plays the Android device. It starts
 * the API stand-in on a data file, points api.base.url at it, lays the storage out as a device does
 * (the public Pictures and Movies folders inside the shared external storage), launches
 * ActivitySplash, then starts each activity the app asks for and closes each one the app finishes,
 * as Android would, and prints the screen reached. Its MediaScanner shadow calls a scan's callback
 * back, as Android does. It reads one command a line from standard input:
 *   type <id> <text>   sets the text of the field with that id
 *   click <id> [n]     taps the n-th (default 1st) shown view with that id, on the screen or its dialog:
 *                      a touch down and up at its centre, dispatched through its parent as a finger's
 *                      tap would be
 *   back               presses back
 *   wait <seconds>     lets that much time pass on the device
 */
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import apistandin.ApiStandIn;
import profile.analyze.privateaccount.inanalyze.activities.ActivitySplash;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.MediaScanner.class)
public class AppHost {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        ApiStandIn api = ApiStandIn.start(0, Paths.get(System.getProperty("app.data", "stubs/api/sample/accounts.json")));
        System.setProperty("api.base.url", api.url());
        Path storage = Files.createTempDirectory("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        Application app = RuntimeEnvironment.getApplication();
        app.startActivity(new Intent(app, ActivitySplash.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        pass(2);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] word = line.trim().split("\\s+", 3);
            Activity top = top();
            if (word[0].equals("type")) {
                ((EditText) find(word[1], 1)).setText(word.length > 2 ? word[2] : "");
            } else if (word[0].equals("click")) {
                View view = find(word[1], word.length > 2 ? Integer.parseInt(word[2]) : 1);
                if (view == null) System.out.println("no shown view " + word[1]); else tap(view);
            } else if (word[0].equals("back") && top != null) {
                // Back goes straight to the activity even while a dialog is showing; on a device,
                // the dialog takes back first and is cancelled.
                top.onBackPressed();
            }
            pass(word[0].equals("wait") ? Double.parseDouble(word[1]) : 1);
        }
        api.stop();
    }

    /** A finger's tap: a touch down and up at the view's centre, dispatched through its parent. */
    private static void tap(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        float x = view.getX() + view.getWidth() / 2f - parent.getScrollX();
        float y = view.getY() + view.getHeight() / 2f - parent.getScrollY();
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            // The events start at the parent rather than at the window's root, as they would on a
            // device, so views above the parent never see or intercept them.
            parent.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Lets the given device seconds pass, following the activities started and finished meanwhile. */
    private void pass(double seconds) throws InterruptedException {
        // Each step moves the device clock on by 100 ms but sleeps only 10 ms, so other threads,
        // such as the API calls, get a tenth of the real time a device would give them.
        for (int step = 0; step < seconds * 10; step++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            follow();
        }
        print();
    }

    private void follow() {
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() == null) {
                System.out.println("(hands on outside the app: " + next + ")");
                continue;
            }
            // Every started intent is stacked as a new activity, and launch modes and flags such
            // as clear-top are ignored. The old top is stopped before the new activity is created,
            // whereas Android stops it only after the new one resumes.
            if (!stack.isEmpty() && top().isResumed()) stack.get(stack.size() - 1).pause().stop();
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                stack.add(Robolectric.buildActivity(type, next).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        boolean closed = stack.removeIf(c -> c.get().isFinishing() && close(c));
        if (closed && !stack.isEmpty() && !top().isResumed()) {
            stack.get(stack.size() - 1).restart().resume();
        }
    }

    private boolean close(ActivityController<? extends Activity> controller) {
        if (controller.get().isResumed()) controller.pause().stop();
        controller.destroy();
        return true;
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private View find(String idName, int nth) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        List<View> found = new ArrayList<>();
        for (View root : roots()) collect(root, v -> v.getId() == id, found);
        return found.size() >= nth ? found.get(nth - 1) : null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        if (top() != null) roots.add(top().getWindow().getDecorView());
        return roots;
    }

    private void collect(View view, java.util.function.Predicate<View> wanted, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (wanted.test(view)) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), wanted, out);
        }
    }

    private void print() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            View view = toasts.get(toastsSeen).getView();
            List<View> texts = new ArrayList<>();
            if (view != null) collect(view, v -> v instanceof TextView, texts);
            for (View text : texts) System.out.println("toast: " + ((TextView) text).getText());
        }
        if (top() == null) return;
        System.out.println("== " + top().getClass().getSimpleName());
        for (View root : roots()) {
            List<View> shown = new ArrayList<>();
            collect(root, v -> v instanceof TextView || (v.isClickable() && v.getId() != View.NO_ID), shown);
            for (View view : shown) {
                String id = view.getId() == View.NO_ID ? "" : "[" + view.getResources().getResourceEntryName(view.getId()) + "] ";
                String text = view instanceof TextView ? String.valueOf(((TextView) view).getText()).replace('\n', ' ') : "";
                if (!id.isEmpty() || !text.isEmpty()) System.out.println("  " + id + text);
            }
        }
    }

    /** The media scanner: it calls the callback back once each file is scanned, with its path and file URI. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            if (callback == null) return;
            // The callback runs at once on the caller's thread, with a file URI, and the mime
            // types are ignored. Android calls back later on another thread with a media content
            // URI, or with null when a scan fails.
            for (String path : paths) callback.onScanCompleted(path, Uri.fromFile(new File(path)));
        }
    }
}
