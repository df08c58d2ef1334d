/*
 * Shows the profile stored in Prefs under the UserData keys as a dashboard: a blurred header
 * photo, counts, a link or email row, an optional group row, and cards that open other screens.
 * For a non-private profile, the stories and highlights cards fetch data through
 * InstagramApiManager. Their callbacks either turn the response into parallel string lists passed
 * as Intent extras, or go to handleApiError, which reposts the same fetch after a growing delay;
 * retryCount is the state both flows share. The other loading cards wait 1300 ms under the loading
 * dialog, then open a screen or a not-found dialog based on stored counts. On creation the
 * activity also chooses between a notification-permission prompt and a paywall, and blocks back
 * navigation.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.pixplicity.easyprefs.library.Prefs;

import es.dmoral.toasty.Toasty;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.adapter.BioLinksAdapter;
import profile.analyze.privateaccount.inanalyze.adapter.PinnedChannelsAdapter;
import profile.analyze.privateaccount.inanalyze.connections.HighlightListResponse;
import profile.analyze.privateaccount.inanalyze.connections.InstagramApiManager;
import profile.analyze.privateaccount.inanalyze.connections.InstagramResponseStories;
import profile.analyze.privateaccount.inanalyze.helper.DialogHelper;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.modal.BioLinkModal;
import profile.analyze.privateaccount.inanalyze.modal.PinnedChannelModal;
import profile.analyze.privateaccount.inanalyze.prefs.AppData;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

/**
 * Keeps no profile fields of its own: every value it shows or tests is read from Prefs when
 * needed. Views filled in onCreate reflect the stored profile at creation time, while click
 * handlers read the latest stored values at tap time.
 */
public class ActivityDashboard extends AppCompatActivity {

    /**
     * Main-looper handler used only by handleApiError to post retries, so retried fetches start on
     * the UI thread. The card click handlers create their own Handlers, so pending retries are the
     * only callbacks queued on this one.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts the scheduled retries of the current stories or highlights request; each tap on those
     * cards starts it again from 0, and only handleApiError raises it.
     */
    private int retryCount = 0;
    /**
     * With 3, a request runs at most four times: the first call plus three retries. The fourth
     * error then shows the warning toast, after 2 + 4 + 8 = 14 seconds of waiting in total.
     */
    private final int MAX_RETRIES = 3;

    /**
     * Acts only on API 33 and above, where POST_NOTIFICATIONS is a runtime permission. If the
     * permission is missing, the explanatory dialog is shown instead of a paywall; if it is
     * granted, a non-premium user gets a random paywall. Below API 33 it does nothing.
     */
    private void checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                showNotificationDialog();
            } else {
                if (!Tools.isPremium()){
                    Tools.getRandomPaywall(this);
                }
            }
        }
    }

    /**
     * Requests the highlight list for the username stored in Prefs, building a new manager on each
     * call. Success hands the data, possibly null, to openHighlightList, which checks it. The
     * error path passes this method itself as the retry, so each retry repeats the same request.
     * It does not reset retryCount; the card tap does that before the first call.
     */
    private void getHighlightListData() {
        InstagramApiManager instagramApiManager = new InstagramApiManager();
        instagramApiManager.fetchHighlightsList(this, Prefs.getString(UserData.username), new InstagramApiManager.HighlightListApiCallback() {
            @Override
            public void onSuccess(HighlightListResponse response) {
                openHighlightList(response.getData());
            }

            @Override
            public void onError(String errorMessage) {
                handleApiError(errorMessage, ActivityDashboard.this::getHighlightListData);
            }
        });
    }

    /**
     * Same pattern as getHighlightListData for active stories: success goes to openStories, which
     * checks for null data, and the error path reposts this same method through handleApiError.
     */
    private void getStoriesData() {
        InstagramApiManager apiManager = new InstagramApiManager();
        apiManager.fetchUserStories(this, Prefs.getString(UserData.username), new InstagramApiManager.StoriesApiCallBack() {
            @Override
            public void onSuccess(InstagramResponseStories stories) {
                openStories(stories.getData());
            }

            @Override
            public void onError(String error) {
                handleApiError(error, ActivityDashboard.this::getStoriesData);
            }
        });
    }

    /**
     * Called from both the stories and highlights error callbacks, and it re-posts the request
     * that failed. Delay is 2^retryCount seconds: retryCount 1 waits 2000 ms, 2 waits 4000 ms,
     * 3 waits 8000 ms. Once MAX_RETRIES is reached, the next error ends the loading dialog with a
     * warning toast.
     */
    private void handleApiError(String errorMessage, Runnable retryRequest) {
        if (retryCount < MAX_RETRIES) {
            retryCount++;
            // Exponential backoff: 2s, 4s, 8s
            int delay = (int) Math.pow(2, retryCount) * 1000;
            // The posted Runnable calls the fetch method again, and a further failure comes back
            // here with the counter already raised, so the delay doubles on each pass.
            handler.postDelayed(retryRequest, delay);
        } else {
            // On this path no result screen opens, so it must close the loading dialog that the
            // card tap showed.
            DialogHelper.dismissLoadingDialog();
            Toasty.warning(this, getString(R.string.baglanti_saglanamadi), Toasty.LENGTH_LONG).show();
        }
    }

    /**
     * Builds five parallel lists with one entry per kept item at the same index in each, and
     * passes them to ActivityHighlightList as extras. Null data or a null item list shows the
     * generic error dialog. Premium users keep only items whose reel type equals "DEFAULT"; other
     * users keep every item.
     */
    private void openHighlightList(HighlightListResponse.Data data) {
        if (data == null || data.getItems() == null) {
            DialogHelper.dismissLoadingDialog();
            Tools.showDialogError(this);
            return;
        }

        ArrayList<String> highlightId = new ArrayList<>();
        ArrayList<String> highlightTitle = new ArrayList<>();
        ArrayList<String> highlightCoverImage = new ArrayList<>();
        ArrayList<String> highlightMediaCount = new ArrayList<>();
        ArrayList<String> highlightReelType = new ArrayList<>();

        List<HighlightListResponse.Item> items = data.getItems();

        // The null case already returned above, so this really tests for an empty list, which
        // leads to the not-found dialog naming @username.
        if (items != null && !items.isEmpty()) {
            for (HighlightListResponse.Item item : items){
                if (Tools.isPremium()) {
                    if (item.getHighlightReelType().equals("DEFAULT")) {
                        highlightId.add(item.getId());
                        highlightTitle.add(item.getTitle());
                        highlightMediaCount.add(String.valueOf(item.getMediaCount()));

                        // For a kept DEFAULT item, the cover is the cropped cover image URL when
                        // both cover objects exist, otherwise an empty string, so the lists stay
                        // the same length.
                        String thumbnail = "";
                        if (item.getHighlightReelType().equals("DEFAULT")) {
                            if (item.getCoverMedia() != null && item.getCoverMedia().getCroppedImageVersion() != null) {
                                thumbnail = item.getCoverMedia().getCroppedImageVersion().getUrl();
                            }
                        }else {
                            thumbnail = item.getFanClupStoriesTeaserBackgroundUrl();
                        }
                        highlightCoverImage.add(thumbnail);
                        highlightReelType.add(item.getHighlightReelType());
                    }
                }else {
                    // Non-premium path: every item is added. A DEFAULT reel uses the cropped cover
                    // URL; any other reel type uses the teaser background URL instead.
                    highlightId.add(item.getId());
                    highlightTitle.add(item.getTitle());
                    highlightMediaCount.add(String.valueOf(item.getMediaCount()));

                    String thumbnail = "";
                    if (item.getHighlightReelType().equals("DEFAULT")) {
                        if (item.getCoverMedia() != null && item.getCoverMedia().getCroppedImageVersion() != null) {
                            thumbnail = item.getCoverMedia().getCroppedImageVersion().getUrl();
                        }
                    }else {
                        thumbnail = item.getFanClupStoriesTeaserBackgroundUrl();
                    }

                    highlightCoverImage.add(thumbnail);
                    highlightReelType.add(item.getHighlightReelType());
                }
            }

            // The launch decision uses the count reported in the response, not the size of the
            // lists built above. A count of 0 shows the error dialog even when items were
            // collected.
            if (data.getCount() != 0) {
                Intent intent = new Intent(ActivityDashboard.this, ActivityHighlightList.class);
                intent.putStringArrayListExtra("highlightId", highlightId);
                intent.putStringArrayListExtra("highlightTitle", highlightTitle);
                intent.putStringArrayListExtra("highlightCoverImage", highlightCoverImage);
                intent.putStringArrayListExtra("highlightMediaCount", highlightMediaCount);
                intent.putStringArrayListExtra("highlightReelType", highlightReelType);

                // Every branch of this method closes the loading dialog before showing the next
                // screen or dialog.
                DialogHelper.dismissLoadingDialog();
                startActivity(intent);
            }else {
                DialogHelper.dismissLoadingDialog();
                Tools.showDialogError(this);
            }
        } else {
            DialogHelper.dismissLoadingDialog();

            String message = getString(R.string.has_no_highlights_you_can_try_again_later_and_see_their_highlights,"@" + Prefs.getString(UserData.username));
            Tools.showDialogNotFound(this, getString(R.string.highlight_not_found), message);
        }
    }

    /**
     * Turns story items into four parallel lists passed to ActivityStories. createDate holds
     * takenAt as text and storyType holds "1" for video and "0" for image. The URL is the first
     * video version or the first image candidate, or an empty string if none exists. For example,
     * a video followed by an image gives storyType ["1","0"] and two URLs.
     */
    private void openStories(InstagramResponseStories.Data data) {
        if (data == null || data.getItems() == null) {
            DialogHelper.dismissLoadingDialog();
            Tools.showDialogError(this);
            return;
        }

        ArrayList<String> storyUrl = new ArrayList<>();
        ArrayList<String> thumbnailUrl = new ArrayList<>();
        ArrayList<String> storyType = new ArrayList<>();
        ArrayList<String> createDate = new ArrayList<>();

        List<InstagramResponseStories.Data.Item> items = data.getItems();

        // An empty item list skips the loop and leaves storyUrl empty, which leads to the
        // not-found branch below.
        if (items != null && !items.isEmpty()) {
            for (InstagramResponseStories.Data.Item item : items){
                createDate.add(String.valueOf(item.getTakenAt()));
                thumbnailUrl.add(item.getThumbnailUrl());
                if (item.isVideo()){
                    storyType.add("1");
                    String videourl = "";
                    if (item.getVideoVersions() != null && !item.getVideoVersions().isEmpty()) {
                        videourl = item.getVideoVersions().get(0).getUrl();
                    }
                    storyUrl.add(videourl);
                }else {
                    storyType.add("0");
                    String imageUrl = "";
                    if (item.getImageVersions() != null && !item.getImageVersions().getItems().isEmpty()) {
                        imageUrl = item.getImageVersions().getItems().get(0).getUrl();
                    }
                    storyUrl.add(imageUrl);
                }
            }
        }

        // One URL, possibly empty, is added per item, so this list is non-empty exactly when the
        // response had at least one item.
        if (!storyUrl.isEmpty()) {
            Intent intent = new Intent(ActivityDashboard.this, ActivityStories.class);
            intent.putStringArrayListExtra("thumbnailUrls", thumbnailUrl);
            intent.putStringArrayListExtra("storyUrls", storyUrl);
            intent.putStringArrayListExtra("storyType", storyType);
            intent.putStringArrayListExtra("createDate", createDate);

            DialogHelper.dismissLoadingDialog();
            startActivity(intent);
        } else {
            DialogHelper.dismissLoadingDialog();

            String message = getString(R.string.has_no_active_story_you_can_try_again_later_and_see_their_active_stories,"@" + Prefs.getString(UserData.username));
            Tools.showDialogNotFound(this, getString(R.string.story_not_found), message);
        }
    }

    /**
     * Reads the stored bio-link JSON, defaulting to "[]" so a missing key gives an empty list. The
     * TypeToken here is Guava's; its getType supplies the generic List type, so Gson builds
     * BioLinkModal elements rather than plain maps. The dialog lists the links and closes from its
     * OK button.
     */
    private void showBioLinksDialog() {
        String json = Prefs.getString(UserData.bioLinkJson, "[]");

        Type type = new TypeToken<List<BioLinkModal>>() {}.getType();
        List<BioLinkModal> bioLinks = new Gson().fromJson(json, type);

        Dialog bottomDialog = new Dialog(this);
        bottomDialog.setContentView(R.layout.dialog_bio_links);

        // Sets full width and a transparent window background so only the layout's own background
        // is drawn. Both calls are skipped when the dialog has no window.
        if (bottomDialog.getWindow() != null) {
            bottomDialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            bottomDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        RecyclerView recyclerView = bottomDialog.findViewById(R.id.bioLinksRecyclerView);
        RelativeLayout okButton = bottomDialog.findViewById(R.id.goOkButton);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        okButton.setOnClickListener(v -> bottomDialog.dismiss());

        recyclerView.setAdapter(new BioLinksAdapter(this, bioLinks));

        bottomDialog.show();
    }

    /**
     * Same construction as showBioLinksDialog: it reuses the dialog_bio_links layout and its view
     * ids, but fills the list from the pinned-channels JSON through PinnedChannelsAdapter.
     */
    private void showGroupDialog() {
        String json = Prefs.getString(UserData.pinnedChannelsJson, "[]");

        Type type = new TypeToken<List<PinnedChannelModal>>() {}.getType();
        List<PinnedChannelModal> pinnedChannels = new Gson().fromJson(json, type);

        Dialog bottomDialog = new Dialog(this);
        bottomDialog.setContentView(R.layout.dialog_bio_links);

        if (bottomDialog.getWindow() != null) {
            bottomDialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            bottomDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        RecyclerView recyclerView = bottomDialog.findViewById(R.id.bioLinksRecyclerView);
        RelativeLayout okButton = bottomDialog.findViewById(R.id.goOkButton);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        okButton.setOnClickListener(v -> bottomDialog.dismiss());

        recyclerView.setAdapter(new PinnedChannelsAdapter(this, pinnedChannels));

        bottomDialog.show();
    }

    private void showNotificationDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notification);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);

        TextView mDesc = dialog.findViewById(R.id.desc);
        RelativeLayout mAllowPermission = dialog.findViewById(R.id.allow_permission);
        ImageView mClose = dialog.findViewById(R.id.close);

        mDesc.setText(String.format(getString(R.string.notification_description), "@" + Prefs.getString(UserData.username)));

        mClose.setOnClickListener(v -> {
            dialog.dismiss();
        });

        mAllowPermission.setOnClickListener(v -> {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 22);
            dialog.dismiss();
        });

        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activty_dashboard);

        Tools.setStoryBackground(this);

        ImageView profileBackground = findViewById(R.id.profileBackground);
        CircularImageView profilePhoto = findViewById(R.id.profilePhoto);
        CircularImageView groupPhoto = findViewById(R.id.groupPhoto);

        // Blurs the HD profile photo for the header background, with blur radius 25 and sampling
        // 1; the circular photo loads the standard-size URL unblurred.
        RequestOptions requestOptions = new RequestOptions()
                .transform(new BlurTransformation(25, 1));

        Glide.with(this)
                .load(Prefs.getString(UserData.profilePicUrlHd))
                .apply(requestOptions)
                .into(profileBackground);

        Glide.with(this)
                .load(Prefs.getString(UserData.profilePicUrl))
                .into(profilePhoto);

        TextView fullName = findViewById(R.id.nameText);
        TextView username = findViewById(R.id.usernameText);
        TextView biography = findViewById(R.id.bioText);

        TextView postCount = findViewById(R.id.postCount);
        TextView followersCount = findViewById(R.id.followersCount);
        TextView followingCount = findViewById(R.id.followingCount);

        TextView link = findViewById(R.id.link_text);
        LinearLayout linkInformation = findViewById(R.id.link_information);

        fullName.setText(Prefs.getString(UserData.fullName));
        username.setText("@" + Prefs.getString(UserData.username));
        biography.setText(Prefs.getString(UserData.biography));

        // Counts are stored as ints and converted to strings before Tools.prettyCount formats them
        // for display.
        postCount.setText(Tools.prettyCount(String.valueOf(Prefs.getInt(UserData.mediaCount))));
        followersCount.setText(Tools.prettyCount(String.valueOf(Prefs.getInt(UserData.followerCount))));
        followingCount.setText(Tools.prettyCount(String.valueOf(Prefs.getInt(UserData.followingCount))));

        // The first non-empty value wins: the external URL, then the biography email; when both
        // are empty the whole link row is hidden.
        if (!Prefs.getString(UserData.externalUrl).isEmpty()) {
            link.setText(Prefs.getString(UserData.externalUrl));
        } else if (!Prefs.getString(UserData.biographyEmail).isEmpty()) {
            link.setText(Prefs.getString(UserData.biographyEmail));
        } else {
            linkInformation.setVisibility(View.GONE);
        }

        // The "more" control is shown and made clickable only when more than one bio link is
        // stored; with 0 or 1 it stays as the layout defines it.
        if (Prefs.getInt(UserData.bioLinkCounts) > 1) {
            LinearLayout more = findViewById(R.id.link_more);
            more.setVisibility(View.VISIBLE);
            more.setOnClickListener(view -> showBioLinksDialog());
        }

        // The group row appears only when the profile has public channels; its text joins title
        // and subtitle with a bullet character.
        if (Prefs.getBoolean(UserData.hasPublicChannels)){
            LinearLayout groupView = findViewById(R.id.groupView);
            groupView.setVisibility(View.VISIBLE);

            Glide.with(this)
                    .load(Prefs.getString(UserData.groupImageUri))
                    .into(groupPhoto);

            TextView groupText = findViewById(R.id.groupText);
            groupText.setText(Prefs.getString(UserData.title) + " \u2022 " + Prefs.getString(UserData.subtitle));
        }

        // As with bio links, the extra-channels control appears only for a stored count above 1
        // and opens the channel list dialog.
        if (Prefs.getInt(UserData.pinnedChannelsCounts) > 1) {
            LinearLayout group = findViewById(R.id.groupMore);
            group.setVisibility(View.VISIBLE);
            group.setOnClickListener(view -> showGroupDialog());
        }

        // Private profiles make no request: after 1300 ms the loading dialog closes and the
        // private stories screen opens. Public profiles reset retryCount before fetching, so each
        // tap gets the full MAX_RETRIES budget.
        CardView goStories = findViewById(R.id.goStories);
        goStories.setOnClickListener(v -> {
            DialogHelper.showLoadingDialog(this);
            if (Prefs.getBoolean(UserData.isPrivate)) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    DialogHelper.dismissLoadingDialog();
                    Intent goStories2 = new Intent(this, ActivityPrivateStories.class);
                    startActivity(goStories2);
                }, 1300);
            } else {
                retryCount = 0;
                getStoriesData();
            }
        });

        // Mirrors the stories card: the private highlights screen after a 1300 ms delay, or a
        // fresh fetch with retryCount reset.
        CardView goHighlightList = findViewById(R.id.goHighlightList);
        goHighlightList.setOnClickListener(v -> {
            DialogHelper.showLoadingDialog(this);
            if (Prefs.getBoolean(UserData.isPrivate)) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    DialogHelper.dismissLoadingDialog();
                    Intent goHighlightList2 = new Intent(this, ActivityPrivateHighlightList.class);
                    startActivity(goHighlightList2);
                }, 1300);
            } else {
                retryCount = 0;
                getHighlightListData();
            }
        });

        // Both branches wait 1300 ms and differ only in the target screen. A stored media count of
        // 0, read when the delay ends, shows the not-found dialog instead.
        CardView goFeed = findViewById(R.id.goFeed);
        goFeed.setOnClickListener(v -> {
            DialogHelper.showLoadingDialog(this);
            if (Prefs.getBoolean(UserData.isPrivate)) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    DialogHelper.dismissLoadingDialog();
                    if (Prefs.getInt(UserData.mediaCount) == 0) {
                        String message = getString(R.string.has_no_post_you_can_try_again_later_and_see_their_post,"@" + Prefs.getString(UserData.username));
                        Tools.showDialogNotFound(this, getString(R.string.post_not_found), message);
                    } else {
                        Intent goFeed2 = new Intent(this, ActivityPrivateFeed.class);
                        startActivity(goFeed2);
                    }
                }, 1300);
            } else {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    DialogHelper.dismissLoadingDialog();
                    if (Prefs.getInt(UserData.mediaCount) == 0) {
                        String message = getString(R.string.has_no_post_you_can_try_again_later_and_see_their_post,"@" + Prefs.getString(UserData.username));
                        Tools.showDialogNotFound(this, getString(R.string.post_not_found), message);
                    } else {
                        Intent goFeed2 = new Intent(this, ActivityFeed.class);
                        startActivity(goFeed2);
                    }
                }, 1300);
            }
        });

        // Opens directly, with no loading dialog and no count check.
        CardView goProfilePhoto = findViewById(R.id.goProfilePhoto);
        goProfilePhoto.setOnClickListener(v -> {
            Intent goProfilePhoto2 = new Intent(this, ActivityProfilePhoto.class);
            startActivity(goProfilePhoto2);
        });

        // Same shape as the feed card, keyed on the stored follower count and choosing the private
        // or public followers screen.
        CardView goFollowers = findViewById(R.id.goFollowers);
        goFollowers.setOnClickListener(v -> {
            DialogHelper.showLoadingDialog(this);
            if (Prefs.getBoolean(UserData.isPrivate)){
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    DialogHelper.dismissLoadingDialog();
                    if (Prefs.getInt(UserData.followerCount) == 0) {
                        String message = getString(R.string.has_no_followers_you_can_try_again_later_and_see_their_followers,"@" + Prefs.getString(UserData.username));
                        Tools.showDialogNotFound(this, getString(R.string.followers_not_found), message);
                    } else {
                        Intent goFollowers2 = new Intent(this, ActivityPrivateFollowers.class);
                        startActivity(goFollowers2);
                    }
                }, 1300);
            }else {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    DialogHelper.dismissLoadingDialog();
                    if (Prefs.getInt(UserData.followerCount) == 0) {
                        String message = getString(R.string.has_no_followers_you_can_try_again_later_and_see_their_followers,"@" + Prefs.getString(UserData.username));
                        Tools.showDialogNotFound(this, getString(R.string.followers_not_found), message);
                    } else {
                        Intent goFollowers2 = new Intent(this, ActivityFollowers.class);
                        startActivity(goFollowers2);
                    }
                }, 1300);
            }
        });

        // Same shape again, keyed on the stored following count.
        CardView goFollowings = findViewById(R.id.goFollowings);
        goFollowings.setOnClickListener(v -> {
            DialogHelper.showLoadingDialog(this);
            if (Prefs.getBoolean(UserData.isPrivate)){
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    DialogHelper.dismissLoadingDialog();
                    if (Prefs.getInt(UserData.followingCount) == 0) {
                        String message = getString(R.string.has_no_followings_you_can_try_again_later_and_see_their_followings,"@" + Prefs.getString(UserData.username));
                        Tools.showDialogNotFound(this, getString(R.string.followings_not_found), message);
                    } else {
                        Intent goFollowings2 = new Intent(this, ActivityPrivateFollowings.class);
                        startActivity(goFollowings2);
                    }
                }, 1300);
            }else {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    DialogHelper.dismissLoadingDialog();
                    if (Prefs.getInt(UserData.followingCount) == 0) {
                        String message = getString(R.string.has_no_followings_you_can_try_again_later_and_see_their_followings,"@" + Prefs.getString(UserData.username));
                        Tools.showDialogNotFound(this, getString(R.string.followings_not_found), message);
                    } else {
                        Intent goFollowings2 = new Intent(this, ActivityFollowings.class);
                        startActivity(goFollowings2);
                    }
                }, 1300);
            }
        });

        CardView goLastSeen = findViewById(R.id.goLastSeen);
        goLastSeen.setOnClickListener(v -> {
            Intent goLastSeen2 = new Intent(this, ActivityLastSeen.class);
            startActivity(goLastSeen2);
        });

        CardView goActivities = findViewById(R.id.goActivities);
        goActivities.setOnClickListener(v -> {
            Intent goActivities2 = new Intent(this, ActivityLastActivities.class);
            startActivity(goActivities2);
        });

        CardView goCloseFriends = findViewById(R.id.goCloseFriends);
        goCloseFriends.setOnClickListener(v -> {
            // The estimate is computed from the three stored counts only to choose between the
            // not-found dialog for 0 and opening the screen; the number itself is not passed on.
            int result = Tools.estimateCloseFriends(Prefs.getInt(UserData.followerCount), Prefs.getInt(UserData.followingCount), Prefs.getInt(UserData.mediaCount));
            if (result == 0){
                String message = getString(R.string.has_no_close_friends_you_can_try_again_later_and_see_their_close_friends,"@" + Prefs.getString(UserData.username));
                Tools.showDialogNotFound(this, getString(R.string.close_friends_not_found), message);
            }else {
                Intent goCloseFriends2 = new Intent(this, ActivityCloseFriends.class);
                startActivity(goCloseFriends2);
            }
        });

        CardView goAbout = findViewById(R.id.goAbout);
        goAbout.setOnClickListener(v -> {
            Intent goAbout2 = new Intent(this, ActivityAbout.class);
            startActivity(goAbout2);
        });

        // Clears the stored profile data, then sets newProfile before opening search. The flag
        // makes the next onCreate of this activity skip the notification and paywall step once.
        CardView goChangeProfile = findViewById(R.id.goChangeProfile);
        goChangeProfile.setOnClickListener(v -> {
            Tools.clearData(this);
            Prefs.putBoolean(AppData.newProfile, true);
            Intent goChangeProfile2 = new Intent(this, ActivitySearch.class);
            startActivity(goChangeProfile2);
        });

        // The flag set by the change-profile card is consumed here: it is reset, and no prompt or
        // paywall is shown on that pass.
        if (Prefs.getBoolean(AppData.newProfile, false)) {
            Prefs.putBoolean(AppData.newProfile, false);
        }else {
            // isFirstNotification defaults to true. On API 33 and above it is cleared before the
            // permission check, so the check runs only once. Below API 33 the flag is never
            // cleared, so this branch is taken on every pass and the paywall branch below is not
            // reached.
            if (Prefs.getBoolean(AppData.isFirstNotification, true)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Prefs.putBoolean(AppData.isFirstNotification, false);
                    checkNotificationPermission();
                }
            }else {
                // After the first notification pass, each creation of this activity shows a random
                // paywall to non-premium users.
                if (!Tools.isPremium()){
                    Tools.getRandomPaywall(ActivityDashboard.this);
                }
            }
        }

        // Back navigation is disabled on the dashboard
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            // The empty handler consumes the back press. Registering it with this activity as
            // lifecycle owner removes it when the activity is destroyed.
            @Override
            public void handleOnBackPressed() {}
        });
    }
}
