package profile.analyze.privateaccount.inanalyze.activities;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pixplicity.easyprefs.library.Prefs;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import jp.wasabeef.glide.transformations.BlurTransformation;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.adapter.LastActivitiesAdapter;
import profile.analyze.privateaccount.inanalyze.helper.DialogHelper;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.modal.LastActivitiesModal;
import profile.analyze.privateaccount.inanalyze.prefs.AppData;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

/**
 * The profile's last activities, kept like the last-seen rows: the first open generates ten rows
 * over the past hours; each later open adds one row per hour since rows were last added (none
 * within ten minutes, at most ten), marks them new, and keeps the newest ten. Rows are stored as
 * "kind,timeMillis" under item_0, item_1, ... newest first.
 */
public class ActivityLastActivities extends AppCompatActivity {
    private SharedPreferences sharedPreferences;
    private final Random random = new Random();
    private int newItems;

    private static final String PREF_LAST_ACTIVITIES = "LastActivitiesPrefs";
    private static final int MAX_ITEMS = 10;
    private static final long MINUTE = 60000L;
    private static final long HOUR = 3600000L;

    // Row kinds by the index stored with each row: the title the adapter recognises and its icon.
    private static final int[] TITLES = {R.string.has_follower, R.string.has_new, R.string.has_comment,
            R.string.reply_comment, R.string.tagged_someone};
    private static final int[] ICONS = {R.drawable.icon_follower, R.drawable.icon_follower, R.drawable.icon_chat,
            R.drawable.icon_chat, R.drawable.icon_mention};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_last_activities);
        Tools.setStoryBackground(this);

        sharedPreferences = getSharedPreferences(PREF_LAST_ACTIVITIES, MODE_PRIVATE);

        ImageView profileBackground = findViewById(R.id.profileBackground);
        RequestOptions requestOptions = new RequestOptions().transform(new BlurTransformation(25, 1));
        Glide.with(this).load(Prefs.getString(UserData.profilePicUrlHd)).apply(requestOptions).into(profileBackground);

        View rootView = getWindow().getDecorView();
        ViewGroup rootViewContainer = rootView.findViewById(android.R.id.content);
        Drawable windowBackground = rootView.getBackground();
        BlurView topBar = findViewById(R.id.top_bar);
        topBar.setupWith(rootViewContainer)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(8f);

        Tools.setupBlurViewWithStroke(topBar, 36f, 0xFF111115, 4);

        createLastActivities();

        ImageView backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(v -> {
            finish();
        });

        ImageView goPremium = findViewById(R.id.goPremium);
        if (Tools.inReview() || Tools.isPremium()) {
            goPremium.setVisibility(View.GONE);
        }
        goPremium.setOnClickListener(v -> {
            Tools.getRandomPaywall(this);
        });
    }

    private void createLastActivities() {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (Prefs.getLong(AppData.appOpenTimeForActivities) == 0) {
            Prefs.putLong(AppData.appOpenTimeForActivities, currentTime);
            Prefs.putLong(AppData.appLastOpenTimeForActivities, currentTime);
            newItems = 0;
            saveRows(generateFirstRows(currentTime));
        } else {
            long lastOpenTime = Prefs.getLong(AppData.appLastOpenTimeForActivities);
            newItems = newItemCount(currentTime - lastOpenTime);
            if (newItems > 0) {
                List<String> rows = generateRows(newItems, lastOpenTime, currentTime);
                rows.addAll(readRows());
                saveRows(rows);
                Prefs.putLong(AppData.appLastOpenTimeForActivities, currentTime);
            }
        }

        TextView lastActivity = findViewById(R.id.timeAgo);
        lastActivity.setText(getString(R.string.last_activity_title) + ": " + DateUtils.getRelativeTimeSpanString(
                Prefs.getLong(AppData.onlineTimeForActivities, currentTime), currentTime, DateUtils.MINUTE_IN_MILLIS));

        DialogHelper.showLoadingDialog(this);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new LastActivitiesAdapter(getDataFromPrefs(), this));
            DialogHelper.dismissLoadingDialog();
        }, 1300);
    }

    // One new row per hour since rows were last added, none within ten minutes, at most ten.
    private int newItemCount(long timeDifference) {
        if (timeDifference < 10 * MINUTE) {
            return 0;
        }
        return (int) Math.min(MAX_ITEMS, Math.max(1, timeDifference / HOUR));
    }

    // Ten rows going back from 5 to 45 minutes ago, each 15 to 120 minutes before the next.
    private List<String> generateFirstRows(long currentTime) {
        List<String> rows = new ArrayList<>();
        long time = currentTime - (5 + random.nextInt(41)) * MINUTE;
        for (int i = 0; i < MAX_ITEMS; i++) {
            rows.add(random.nextInt(TITLES.length) + "," + time);
            time -= (15 + random.nextInt(106)) * MINUTE;
        }
        return rows;
    }

    // Rows at random times between the last time rows were added and now.
    private List<String> generateRows(int count, long from, long to) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            long time = from + (long) (random.nextDouble() * (to - from));
            rows.add(random.nextInt(TITLES.length) + "," + time);
        }
        return rows;
    }

    // Stores the newest MAX_ITEMS rows, newest first, and the newest row's time as the online time.
    private void saveRows(List<String> rows) {
        rows.sort((s1, s2) -> Long.compare(rowTime(s2), rowTime(s1)));
        SharedPreferences.Editor editor = sharedPreferences.edit().clear();
        for (int i = 0; i < Math.min(MAX_ITEMS, rows.size()); i++) {
            editor.putString("item_" + i, rows.get(i));
        }
        editor.apply();
        if (!rows.isEmpty()) {
            Prefs.putLong(AppData.onlineTimeForActivities, rowTime(rows.get(0)));
        }
    }

    private List<String> readRows() {
        List<String> rows = new ArrayList<>();
        int index = 0;
        while (true) {
            String item = sharedPreferences.getString("item_" + index, null);
            if (item == null || item.isEmpty()) {
                break;
            }
            rows.add(item);
            index++;
        }
        return rows;
    }

    private long rowTime(String row) {
        return Long.parseLong(row.split(",")[1]);
    }

    // The first newItems rows are the new ones; non-premium users see the premium prompt under each.
    private ArrayList<LastActivitiesModal> getDataFromPrefs() {
        ArrayList<LastActivitiesModal> dataList = new ArrayList<>();
        for (String row : readRows()) {
            int kind = Integer.parseInt(row.split(",")[0]);
            dataList.add(new LastActivitiesModal(ICONS[kind], getString(TITLES[kind]),
                    getString(R.string.be_premium_to_see_it), newItems));
        }
        return dataList;
    }
}
