/*
 * Static helpers with no state of their own. Flags live in Prefs under AppData keys; the other
 * methods either draw into a given Activity or view, or compute a string or number from their
 * arguments. The count formatters share shorten, which picks a unit and cuts to one decimal, and
 * the three estimates turn profile counts into small numbers that grow with a square root or
 * log10. clearData removes only UserData keys and GENERATED_KEYS, so a new per-profile key must be
 * listed in one of them to be cleared.
 */
package profile.analyze.privateaccount.inanalyze.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pixplicity.easyprefs.library.Prefs;

import eightbitlab.com.blurview.BlurView;

import java.lang.reflect.Field;
import java.util.Random;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.activities.ActivityPaywallOne;
import profile.analyze.privateaccount.inanalyze.activities.ActivityPaywallTwo;
import profile.analyze.privateaccount.inanalyze.db.CloseFriendsDb;
import profile.analyze.privateaccount.inanalyze.db.LastSeenDb;
import profile.analyze.privateaccount.inanalyze.prefs.AppData;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

/**
 * App-wide helpers: stored app flags, paywall routing, the error and not-found dialogs, count
 * and date formatting, the estimates the private screens build on, and clearing a profile.
 */
public class Tools {

    // Keys the private stories and highlights screens write for the current profile.
    private static final String[] GENERATED_KEYS = {
            "saved_story_username", "last_story_timestamp", "saved_thumbnail_urls", "saved_story_types",
            "saved_story_urls", "saved_create_dates", "highlight_titles", "highlight_images",
            "highlight_counts", "highlight_ids", "highlight_reel_types", "highlight_saved_time",
            AppData.lastSeenFirstOpen, AppData.lastSeenFirstOpenTime, AppData.appOpenTimeForActivities,
            AppData.appLastOpenTimeForActivities, AppData.onlineTimeForActivities};

    // Screens over a dark or blurred background: bars in the app's background colour.
    public static void setStoryBackground(Activity activity) {
        setBarColors(activity, ContextCompat.getColor(activity, R.color.main_background));
    }

    // Photo and video viewers: black bars around the media.
    public static void setPhotoViewStatusBar(Activity activity) {
        setBarColors(activity, Color.BLACK);
    }

    /**
     * Sets both the status bar and the navigation bar, so the screen's top and bottom edges match.
     */
    private static void setBarColors(Activity activity, int color) {
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
        window.setNavigationBarColor(color);
    }

    public static boolean isPremium() {
        // With no stored flag the user counts as not premium; isBuyer and inReview default to
        // false the same way.
        return Prefs.getBoolean(AppData.isPremium, false);
    }

    public static boolean isBuyer() {
        return Prefs.getBoolean(AppData.isBuyer, false);
    }

    public static boolean inReview() {
        return Prefs.getBoolean(AppData.inReview, false);
    }

    // Whether the user has agreed to rate the app from the last-seen screen.
    public static boolean isRate() {
        return Prefs.getBoolean(AppData.isRateLastSeen, false);
    }

    public static void setRate() {
        Prefs.putBoolean(AppData.isRateLastSeen, true);
    }

    // True until the last-seen list has once shown its reveal to a non-premium user.
    public static boolean getFirstTime() {
        return Prefs.getBoolean(AppData.rateFirstTime, true);
    }

    public static void setFirstTime() {
        Prefs.putBoolean(AppData.rateFirstTime, false);
    }

    // Opens one of the two main paywalls, chosen at random, with no extras.
    public static void getRandomPaywall(Activity activity) {
        // A new Random on every call, so each open picks either paywall with even odds, with no
        // memory of the last pick.
        Class<?> paywall = new Random().nextBoolean() ? ActivityPaywallOne.class : ActivityPaywallTwo.class;
        activity.startActivity(new Intent(activity, paywall));
    }

    public static void showDialogError(Activity activity) {
        showDialog(activity, R.layout.dialog_error);
    }

    public static void showDialogNotFound(Activity activity, String title, String message) {
        // The dialog is already showing when the title and message are set; both layouts must
        // contain titleText and warning.
        Dialog dialog = showDialog(activity, R.layout.dialog_not_found);
        ((TextView) dialog.findViewById(R.id.titleText)).setText(title);
        ((TextView) dialog.findViewById(R.id.warning)).setText(message);
    }

    private static Dialog showDialog(Activity activity, int layout) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        if (dialog.getWindow() != null) {
            // Full width, content height; the transparent window background lets the layout's own
            // shape show.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Both dialog layouts need a button_layout view, which closes the dialog.
        dialog.findViewById(R.id.button_layout).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        return dialog;
    }

    /**
     * Shortens a count given as text: under 1000 as it is, then thousands "K", millions "M",
     * billions "B", cut (not rounded) to one decimal without a trailing ".0": "1234" gives
     * "1.2K", "1500000" gives "1.5M", "1000" gives "1K". Text that is not a whole number is
     * returned unchanged.
     */
    public static String prettyCount(String count) {
        long value;
        try {
            // Surrounding spaces are ignored; null ends in the caught NullPointerException and is
            // returned as null.
            value = Long.parseLong(count.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return count;
        }
        return shorten(value, "K", "M", "B");
    }

    // As prettyCount, with the app's own thousand and million words (R.string.bin, milyon).
    public static String formatNumber(Context context, int number) {
        return shorten(number, context.getString(R.string.bin), context.getString(R.string.milyon), null);
    }

    /**
     * Given no billion word, values of a billion and up stay in millions: 2500000000 gives
     * "2500M". A negative value is shortened by its size, then given a leading "-", so -1500 gives
     * "-1.5K".
     */
    private static String shorten(long value, String thousand, String million, String billion) {
        long abs = Math.abs(value);
        if (abs < 1_000L) {
            return String.valueOf(value);
        }
        long unit;
        String suffix;
        if (abs < 1_000_000L) {
            unit = 1_000L;
            suffix = thousand;
        } else if (abs < 1_000_000_000L || billion == null) {
            unit = 1_000_000L;
            suffix = million;
        } else {
            unit = 1_000_000_000L;
            suffix = billion;
        }
        // Tenths of the unit, truncated by integer division: 999999 gives 9999 tenths, shown as
        // "999.9K", not "1M".
        long tenths = abs * 10 / unit;
        // A zero tenths digit is dropped, so 1000 gives "1K" rather than "1.0K".
        String text = tenths % 10 == 0 ? String.valueOf(tenths / 10) : (tenths / 10) + "." + (tenths % 10);
        return (value < 0 ? "-" : "") + text + suffix;
    }

    // Hides a count from non-premium users: the first digit stays, every later digit becomes
    // "*" ("523" gives "5**", "1.2K" gives "1.*K").
    public static String formatCountsForNonPremium(String count) {
        StringBuilder masked = new StringBuilder();
        boolean firstDigit = true;
        for (char c : count.toCharArray()) {
            if (Character.isDigit(c)) {
                // Only the first digit in the whole text is kept, so in "12.5M" the digits after
                // the dot are masked too.
                masked.append(firstDigit ? c : '*');
                firstDigit = false;
            } else {
                masked.append(c);
            }
        }
        return masked.toString();
    }

    /**
     * Time from an epoch-seconds text until now, in its largest whole unit: "45s", "12m", "5h",
     * "3d", "2w". The callers add the word "ago". A future time counts as "0s".
     */
    public static String getDateAgo(String epochSeconds) {
        // Text that is not a whole number throws NumberFormatException to the caller. For example,
        // 5000 s gives "1h" and 90000 s gives "1d".
        long seconds = Math.max(0L, System.currentTimeMillis() / 1000L - Long.parseLong(epochSeconds.trim()));
        if (seconds < 60) {
            return seconds + "s";
        } else if (seconds < 3_600) {
            return seconds / 60 + "m";
        } else if (seconds < 86_400) {
            return seconds / 3_600 + "h";
        } else if (seconds < 604_800) {
            return seconds / 86_400 + "d";
        }
        return seconds / 604_800 + "w";
    }

    /**
     * Close friends are picked among mutual follows, so the estimate grows with the square root
     * of the smaller of followers and following, a fifth more for accounts with over 50 posts.
     * 0 (no follows either way) means none found; otherwise at least 1.
     */
    public static int estimateCloseFriends(int followers, int following, int media) {
        // Negative counts act as zero. For example, 842 followers, 511 following and 60 posts
        // gives sqrt(511) ≈ 22.6, times 1.2 ≈ 27.1, which rounds to 27; with 10 posts it is 23.
        int mutual = Math.max(0, Math.min(followers, following));
        if (mutual == 0) {
            return 0;
        }
        return Math.max(1, (int) Math.round(Math.sqrt(mutual) * (media > 50 ? 1.2 : 1.0)));
    }

    // Active stories in the last day: more for accounts that post and follow more; 1 to 12.
    public static int estimateActiveStories(int followers, int following, int media) {
        // For example, 99 posts and 999 following give 2·2 + 3 = 7; an account with no posts or
        // follows still gets 1.
        double score = 2 * Math.log10(Math.max(0, media) + 1) + Math.log10(Math.max(0, following) + 1);
        return clamp((int) Math.round(score), 1, 12);
    }

    // Highlights: none without posts, else more with posts and followers; at most 10.
    public static int estimateHighlights(int followers, int following, int media) {
        if (media <= 0) {
            return 0;
        }
        // For example, 9 posts and 9999 followers give 2·1 + 4/2 = 4.
        double score = 2 * Math.log10(media + 1) + Math.log10(Math.max(0, followers) + 1) / 2;
        return clamp((int) Math.round(score), 1, 10);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Forgets the stored profile and all that was generated for it: every UserData key (the
     * login flag too), the private stories and highlights keys, the last-seen and
     * last-activities timing keys, the LastSeenDb, CloseFriendsDb, "LastSeenPrefs" and
     * "FeedData" stores. App-level flags (premium, buyer, review, rating, notification) stay.
     */
    public static void clearData(Context context) {
        // Every public field of UserData is read as a static String key name; get(null) works only
        // because the fields are static.
        for (Field field : UserData.class.getFields()) {
            try {
                Prefs.remove((String) field.get(null));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        for (String key : GENERATED_KEYS) {
            Prefs.remove(key);
        }
        // Each call opens its own database helper just to clear it.
        new LastSeenDb(context).clear();
        new CloseFriendsDb(context).clear();
        // apply writes in the background, so the files may still hold data for a moment after this
        // returns.
        context.getSharedPreferences("LastSeenPrefs", Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences("FeedData", Context.MODE_PRIVATE).edit().clear().apply();
    }

    // Rounded outline over the view's own tint; the view is clipped to the rounded shape.
    public static void setupBlurViewWithStroke(BlurView blurView, float radiusDp, int strokeColor, int strokeWidthDp) {
        setRoundedOutline(blurView, radiusDp, strokeColor, strokeWidthDp, Color.TRANSPARENT);
    }

    // The same outline on a light translucent fill, for light content behind the view.
    public static void setupBlurViewWithStrokeLight(BlurView blurView, float radiusDp, int strokeColor, int strokeWidthDp) {
        // 0x33 alpha is about 20% opaque white.
        setRoundedOutline(blurView, radiusDp, strokeColor, strokeWidthDp, 0x33FFFFFF);
    }

    // The fill is the background (its shape is the outline); the stroke is the foreground, so
    // the view's tint and children do not cover it.
    private static void setRoundedOutline(BlurView blurView, float radiusDp, int strokeColor, int strokeWidthDp, int fillColor) {
        float radius = radiusDp * blurView.getResources().getDisplayMetrics().density;
        GradientDrawable fill = new GradientDrawable();
        fill.setCornerRadius(radius);
        fill.setColor(fillColor);
        GradientDrawable stroke = new GradientDrawable();
        stroke.setCornerRadius(radius);
        // The stroke width is rounded to whole pixels, while the corner radius keeps its fraction.
        stroke.setStroke(Math.round(strokeWidthDp * blurView.getResources().getDisplayMetrics().density), strokeColor);
        blurView.setBackground(fill);
        blurView.setForeground(stroke);
        // The outline comes from the fill's rounded shape, so clipping cuts the blur and children
        // at the corners.
        blurView.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        blurView.setClipToOutline(true);
    }
}
