/*
 * Builds and shows a history of randomly generated online sessions for the stored username, kept
 * as text rows under contiguous keys item_0, item_1 and so on in LastSeenDb. The first visit seeds
 * ten rows through goGenerate; later visits measure the time since the last generation and may add
 * rows through generateNewItems. Each row pairs a start time from generateTimePool with an end
 * time from generateNewTimes, and saveLastSeenRow merges it in so the list stays newest first.
 * calculateProbability writes the shared newItems field, and determineNewItemCount falls back to
 * it. Tapping a row leads to a review prompt, then to a paywall.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.pixplicity.easyprefs.library.Prefs;

import eightbitlab.com.blurview.BlurView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import jp.wasabeef.glide.transformations.BlurTransformation;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.adapter.LastSeenAdapter;
import profile.analyze.privateaccount.inanalyze.db.LastSeenDb;
import profile.analyze.privateaccount.inanalyze.helper.DialogHelper;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.modal.LastSeenModal;
import profile.analyze.privateaccount.inanalyze.prefs.AppData;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

public class ActivityLastSeen extends AppCompatActivity {
    /**
     * Private preference file that holds the seeded time pool under KEY_TIME and the generated
     * online duration text under KEY_ONLINE.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Only saveCalendarArray uses this format, and it is built in onCreate, so the save helpers
     * must not run before onCreate has set it.
     */
    private SimpleDateFormat simpleDateFormat;
    private LastSeenDb lastSeenDb;
    private Dialog reviewDialog;
    /**
     * True until createLastSeen seeds the first rows; it is read from Prefs with a default of
     * true, so a fresh install seeds.
     */
    private boolean firstOpen;
    /**
     * Row count for the next generateNewItems pass. calculateProbability writes it and
     * determineNewItemCount uses it as its fallback; it starts at 0 for each new activity
     * instance.
     */
    private int newItems;

    private static final String PREF_LAST_SEEN = "LastSeenPrefs";
    private static final String KEY_TIME = "key_time";
    private static final String KEY_ONLINE = "key_online";

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_last_seen);
        Tools.setStoryBackground(this);

        // These fields must be set before createLastSeen runs below, because generation writes to
        // lastSeenDb and sharedPreferences.
        lastSeenDb = new LastSeenDb(this);
        simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy HH:mm", Locale.ENGLISH);
        sharedPreferences = getSharedPreferences(PREF_LAST_SEEN, MODE_PRIVATE);
        firstOpen = Prefs.getBoolean(AppData.lastSeenFirstOpen, true);

        ImageView profileBackground = findViewById(R.id.profileBackground);
        TextView title = findViewById(R.id.storiesTitle);
        title.setText(getString(R.string.last_seen_title, "@" + Prefs.getString(UserData.username)));


        // A blur radius of 25 with sampling 1 turns the profile picture into a soft backdrop
        // behind the list.
        RequestOptions requestOptions = new RequestOptions().transform(new BlurTransformation(25, 1));
        Glide.with(this).load(Prefs.getString(UserData.profilePicUrlHd)).apply(requestOptions).into(profileBackground);

        View rootView = getWindow().getDecorView();
        ViewGroup rootViewContainer = rootView.findViewById(android.R.id.content);
        Drawable windowBackground = rootView.getBackground();
        BlurView topBar = findViewById(R.id.top_bar);
        // The bar blurs the activity content behind it, and the window background clears each
        // frame so stale pixels don't show through.
        topBar.setupWith(rootViewContainer)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(8f);

        Tools.setupBlurViewWithStroke(topBar, 36f, 0xFF111115, 4);

        createLastSeen();
        ImageView backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(v -> {
            finish();
        });

        ImageView goPremium = findViewById(R.id.goPremium);
        // The button is hidden in review mode or for premium users, though its click listener is
        // still attached.
        if (Tools.inReview() || Tools.isPremium()) {
            goPremium.setVisibility(View.GONE);
        }
        goPremium.setOnClickListener(v -> {
            Tools.getRandomPaywall(this);
        });

    }


    /**
     * Chooses between seeding and topping up, then fills the list after a fixed 1300 ms delay
     * behind the loading dialog. On later visits the time since lastSeenFirstOpenTime sets the
     * chance. For example, 90 minutes (5,400,000 ms) gives a chance of 1.0 and one row. Five
     * minutes gives a chance of 0, so nothing is added and the stored time is left alone to keep
     * accumulating.
     */
    private void createLastSeen(){
        if (firstOpen){
            // The flag is cleared and the time saved before generating, so the next visit measures
            // from this moment.
            Prefs.putBoolean(AppData.lastSeenFirstOpen, false);
            long currentTime = Calendar.getInstance().getTimeInMillis();
            Prefs.putLong(AppData.lastSeenFirstOpenTime, currentTime);
            goGenerate();
        }else {
            long firstOpenTime = Prefs.getLong(AppData.lastSeenFirstOpenTime);
            long currentTime = Calendar.getInstance().getTimeInMillis();
            long timeDifference = currentTime - firstOpenTime;
            double upgradeChance = calculateProbability(timeDifference);
            if (Math.random() < upgradeChance) {
                generateNewItems();
                // The stored time moves only after rows are added, so failed rolls keep counting
                // from the older time.
                Prefs.putLong(AppData.lastSeenFirstOpenTime, currentTime);
            }
        }
        DialogHelper.showLoadingDialog(this);
        // The list is read only after generation has written its rows, because both run on the
        // main thread in this order.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            ArrayList<LastSeenModal> dataList = getDataFromDb();
            LastSeenAdapter adapter = new LastSeenAdapter(dataList, this);
            recyclerView.setAdapter(adapter);
            DialogHelper.dismissLoadingDialog();

            // Clicks are wired after the adapter is attached, and each one goes to
            // handleItemClick.
            adapter.setOnItemClickListener(this::handleItemClick);

        }, 1300);



    }

    /**
     * Recomputes the elapsed time and chance from the stored time, which is still unchanged, rolls
     * again, then sets newItems through determineNewItemCount. For 5 hours (18,000,000 ms),
     * calculateProbability sets newItems to 2 with a chance of 1.0, and determineNewItemCount then
     * returns 4, so four rows are written.
     */
    private void generateNewItems() {
        long firstOpenTime = Prefs.getLong(AppData.lastSeenFirstOpenTime);
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long timeDifference = currentTime - firstOpenTime;
        double upgradeChance = calculateProbability(timeDifference);

        if (Math.random() < upgradeChance) {

            newItems = determineNewItemCount(timeDifference);


            // A fresh pool of ten times is drawn and sorted newest first, and the loop takes the
            // first newItems of them. The counts set in this file never exceed ten.
            Calendar[] timePool = generateTimePool();
            Calendar[] selectedTimes = selectTimes(timePool);
            Calendar[] onlineTime = generateNewTimes(selectedTimes);

            for (int i =0; i < newItems; i++) {
                saveLastSeenRow(selectedTimes[i], onlineTime[i]);
            }
        }

    }

    /**
     * Seeds the first ten rows and stores the online duration text. The ten-row loop relies on
     * selectTimes returning exactly ten entries.
     */
    private void goGenerate(){
        // TIME POOL
        Calendar[] timePool = generateTimePool();

        String onlineSure = generateOnlineSure();
        saveString(KEY_ONLINE, onlineSure);

        Calendar[] selectedTimes = selectTimes(timePool);
        Calendar[] onlineTime = generateNewTimes(selectedTimes);

        for (int i = 0; i < 10; i++) {
            saveLastSeenRow(selectedTimes[i], onlineTime[i]);
        }
    }

    // Thresholds in milliseconds: 24h, 12h, 8h, 6h, 4h
    private int determineNewItemCount(long difference) {
        // The bounds are strict, so exactly 24 hours gives 8, not 10. Below 4 hours the count is
        // whatever newItems already holds, which calculateProbability has just set.
        if (difference > 86400000L){
            return 10;
        }else if (difference > 43200000L){
            return 8;
        }else if (difference > 28800000L){
            return 7;
        }else if (difference > 21600000L){
            return 6;
        }else if (difference > 14400000L) {
            return 4;
        }else {
            return newItems;
        }
    }

    // Thresholds in milliseconds: 2h, 1h, 30min, 20min, 10min
    private double calculateProbability(long timeDifference) {

        // Above 10 minutes every band returns a chance of 0.9 or 1.0 with one or two rows. At 10
        // minutes or less the chance is 0, so Math.random() never passes and no rows are added.
        // For 25 minutes (1,500,000 ms) the result is 0.9 with one row.
        if (timeDifference > 7200000L) {
            newItems = 2;
            return 1.0;}
        else if (timeDifference > 3600000L){
            newItems = 1;
            return 1.0;
        }else if (timeDifference > 1800000L) {
            newItems = 1;
            return 0.9;
        }else if (timeDifference > 1200000L) {
            newItems = 1;
            return 0.9;
        }else if (timeDifference > 600000L) {
            newItems = 1;
            return 0.9;
        }
        else {
            // With a gap under four hours, determineNewItemCount returns newItems unchanged, so
            // this leaves the field as it was.
            newItems = determineNewItemCount(timeDifference);
            return 0;
        }
    }

    /**
     * Draws a number from 0 to 99 and maps bands to durations: 10% get 8 to 10 minutes, 20% get 6
     * to 8, 30% get 4 to 6, 25% get 2 to 4, and 15% get 0 minutes with 10 to 119 seconds. Seconds
     * stay 0 outside the last band, so a draw of 40 yields something like 5 min 0 sec in the
     * localized units.
     */
    private String generateOnlineSure() {
        Random random = new Random();
        int randomValue = random.nextInt(100) ;

        int minute;
        int seconds = 0;

        if (randomValue < 10) {
            minute = random.nextInt(3) + 8; // 8, 9, 10
        } else if (randomValue < 30) {
            minute = random.nextInt(3) + 6;// 6, 7, 8
        } else if (randomValue < 60) {
            minute = random.nextInt(3) + 4;// 4, 5, 6
        }else if (randomValue < 85) {
            minute = random.nextInt(3) + 2; // 2, 3, 4
        }else {
            seconds = random.nextInt(110) + 10;
            minute = 0;
        }

        return minute + " " + getString(R.string.min) + " " + seconds + " " + getString(R.string.sec);
    }

    /**
     * Each of the ten times is 45 minutes before now minus a further 15 to 119 minutes, so all
     * fall between 60 and 164 minutes ago. The pool is also persisted under KEY_TIME before it is
     * returned.
     */
    private Calendar[] generateTimePool() {
        Calendar[] timePool = new Calendar[10];
        Calendar currentTime = Calendar.getInstance();
        currentTime.add(Calendar.MINUTE, -45); // 45 DAKİKA ÖNCESİNDE ONLINE OL

        Random random = new Random();
        for (int i = 0; i < 10; i++) {
            // Each entry is cloned from the base so the subtractions don't pile up across
            // iterations.
            timePool[i] = (Calendar) currentTime.clone();
            timePool[i].add(Calendar.MINUTE, -(random.nextInt(105) + 15));
        }
        saveCalendarArray(KEY_TIME, timePool);
        return timePool;
    }

    // Sorts newest first and keeps ten entries
    private Calendar[] selectTimes(Calendar[] timePool) {
        // Calendar is Comparable, so reverseOrder puts the latest time first, and the sort changes
        // the passed array itself. copyOf would pad with nulls if the pool held fewer than ten
        // entries.
        Arrays.sort(timePool, Comparator.reverseOrder());
        return Arrays.copyOf(timePool, 10);
    }

    /**
     * Each end time is a copy of its start plus 0 to 9 minutes and 0 to 59 seconds, so a session
     * lasts from zero up to 9 min 59 s. The start times are left untouched.
     */
    private Calendar[] generateNewTimes(Calendar[] selectedTimes) {
        Calendar[] newTimePool = new Calendar[10];
        Random random = new Random();

        for (int i = 0; i < selectedTimes.length; i++) {
            Calendar calendar = (Calendar) selectedTimes[i].clone();
            calendar.add(Calendar.MINUTE, random.nextInt(10));
            calendar.add(Calendar.SECOND, random.nextInt(60));
            newTimePool[i] = calendar;
        }
        return newTimePool;
    }

    /**
     * Reads every stored row, appends the new one, sorts all rows by start time newest first and
     * rewrites the keys from item_0. The read stops at the first missing or empty key, so rows
     * must stay contiguous, and the rewrite preserves that. Each call re-reads and rewrites the
     * whole list.
     */
    private void saveLastSeenRow(Calendar start, Calendar end) {

        ArrayList<String> dataList = new ArrayList<>();
        int count = 0;
        while (true) {
            String item = lastSeenDb.getString("item_" + count);
            if (item == null || item.isEmpty()) {
                break;
            }
            dataList.add(item);
            count++;
        }
        // A 245,000 ms session gives 4 minutes and 5 seconds: integer division gives the minutes,
        // then the whole seconds are taken modulo 60.
        long diffInMillis = end.getTimeInMillis() - start.getTimeInMillis();
        long diffInMinutes = diffInMillis / (60 * 1000);
        long diffInSeconds = (diffInMillis / 1000) % 60;

        // Date.toString text holds no commas, so the first comma-separated field is the start time
        // that the sort below reads.
        dataList.add(start.getTime() + ", " + end.getTime() + ", " + diffInMinutes + ", " + diffInSeconds);

        // Sorts oldest first by parsed start time. A row that fails to parse counts as 0 and lands
        // as the oldest.
        dataList.sort((s1, s2) -> {
            String date1 = s1.split(",")[0].trim();
            String date2 = s2.split(",")[0].trim();
            return Long.compare(parseTime(date1), parseTime(date2));
        });

        // Old keys are cleared first. The list is now one row longer, so the rewrite covers every
        // cleared key plus one more.
        for (int i = 0; i < count; i++) {
            lastSeenDb.remove("item_" + i);
        }

        // Reversing the ascending sort gives newest first, which is the order in which item_0
        // onward is shown.
        Collections.reverse(dataList);

        for (int i = 0; i < dataList.size(); i++) {
            lastSeenDb.putString("item_" + i, dataList.get(i));
        }
    }

    /**
     * Turns stored rows into LastSeenModal items in key order. It reformats both times and joins
     * minutes and seconds with the localized unit strings, so 4 and 5 become 4 min 5 sec.
     */
    private ArrayList<LastSeenModal> getDataFromDb() {
        ArrayList<LastSeenModal> dataList = new ArrayList<>();
        int index = 0;
        while (true) {
            String item = lastSeenDb.getString("item_" + index);
            if (item == null || item.isEmpty()) {
                break;
            }
            // The split is on a comma plus a space, which matches the separator saveLastSeenRow
            // writes.
            String[] components = item.split(", ");

            // Rows with fewer than four parts are skipped, but the index still advances, so later
            // rows are still read.
            if (components.length >= 4) {
                String startDate = components[0];
                String endDate = components[1];
                String minuteValue = components[2];
                String secondValue = "";
                String profilePicUrl = "";
                String username = "";

                for (int i = 3; i < components.length; i++) {
                    if (i == 3) {
                        secondValue = components[i];
                    } else if (i == 4) {
                        profilePicUrl = components[i];
                    }else
                        username += ", " + components[i];
                }

                startDate = formatDate(startDate);
                endDate = formatDate(endDate);
                minuteValue = minuteValue + " " + getString(R.string.min) + " " + secondValue + " " + getString(R.string.sec);

                LastSeenModal lastSeenModal = new LastSeenModal(startDate, endDate, minuteValue, "", "");
                dataList.add(lastSeenModal);
            }
            index++;
        }
        return dataList;
    }

    /**
     * Until the review prompt's positive button sets the rate flag, every tap shows the prompt;
     * after that, taps open a random paywall.
     */
    private void handleItemClick(LastSeenModal item) {
        if (!Tools.isRate()){
            showReviewDialog();
        }else {
            Tools.getRandomPaywall(this);
        }

    }
    // Rows start with Date.toString() text, which does not sort as text across days or months.
    private long parseTime(String date) {
        // The pattern matches English Date.toString output, and any parse failure returns 0
        // instead of throwing.
        try {
            return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH).parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Converts Date.toString text to day, short month, year and 24-hour time. A string that fails
     * to parse yields an empty string after the stack trace is printed.
     */
    private String formatDate(String inputDate) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH);

        try {
            Date date = inputFormat.parse(inputDate);
            return outputFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Each time is written in the dd MMMM yyyy HH:mm format followed by a comma, so the stored
     * string ends in a trailing comma. apply writes asynchronously.
     */
    private void saveCalendarArray(String key, Calendar[] timePool) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        StringBuilder builder = new StringBuilder();
        for (Calendar time : timePool) {
            builder.append(simpleDateFormat.format(time.getTime())).append(",");
        }
        editor.putString(key, builder.toString());
        editor.apply();
    }

    private void saveString(String key, String value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * The dialog can't be cancelled by back or outside taps, so only its two buttons close it.
     */
    private void showReviewDialog() {
        reviewDialog = new Dialog(this);
        reviewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reviewDialog.setContentView(R.layout.dialog_review);
        reviewDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        reviewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        reviewDialog.setCancelable(false);
        RelativeLayout positiveButtonDialog = reviewDialog.findViewById(R.id.go_review_button);
        RelativeLayout negativeButtonDialog = reviewDialog.findViewById(R.id.go_closed_button);

        positiveButtonDialog.setOnClickListener(v -> {
            // The flag is set before the review flow starts, so later row taps go to the paywall
            // whatever the review outcome.
            Tools.setRate();
            goReviewDialog();
            reviewDialog.dismiss();

        });

        negativeButtonDialog.setOnClickListener(v -> reviewDialog.dismiss());
        reviewDialog.show();
    }

    /**
     * Asks Play for review info and launches the in-app review flow only if that request succeeds.
     * Failures and the flow's completion are ignored.
     */
    private void goReviewDialog(){
        ReviewManager manager = ReviewManagerFactory.create(this);

        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                });
            }
        });
    }


}
