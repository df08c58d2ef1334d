/*
 * Shows a profile dashboard filled from values cached in Prefs and sends each card tap to a detail
 * screen. Stories and highlights are fetched on tap through InstagramApiManager. Their callbacks
 * either retry through handleApiError, which shares one retry counter and the main-thread handler,
 * or pass the result to openStories or openHighlightList. Those two flatten the items into
 * parallel string lists and send them as Intent extras. Feed, followers and followings make no
 * request here: after a fixed delay they check a cached count and either open their screen or show
 * a not-found dialog. Each tap that shows the loading dialog dismisses it on every path that ends
 * the flow.
 */
package profile.analyze.privateaccount.inanalyze.review;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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
import profile.analyze.privateaccount.inanalyze.activities.ActivityFeed;
import profile.analyze.privateaccount.inanalyze.activities.ActivityFollowers;
import profile.analyze.privateaccount.inanalyze.activities.ActivityFollowings;
import profile.analyze.privateaccount.inanalyze.activities.ActivityHighlightList;
import profile.analyze.privateaccount.inanalyze.activities.ActivityProfilePhoto;
import profile.analyze.privateaccount.inanalyze.activities.ActivityStories;
import profile.analyze.privateaccount.inanalyze.adapter.BioLinksAdapter;
import profile.analyze.privateaccount.inanalyze.adapter.PinnedChannelsAdapter;
import profile.analyze.privateaccount.inanalyze.connections.HighlightListResponse;
import profile.analyze.privateaccount.inanalyze.connections.InstagramApiManager;
import profile.analyze.privateaccount.inanalyze.connections.InstagramResponseStories;
import profile.analyze.privateaccount.inanalyze.helper.DialogHelper;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.modal.BioLinkModal;
import profile.analyze.privateaccount.inanalyze.modal.PinnedChannelModal;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

public class ActivityDashboardRew extends AppCompatActivity {

    /**
     * Bound to the main looper, so delayed retries run on the UI thread, where the callbacks show
     * and dismiss dialogs.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts retries already scheduled for the current stories or highlights tap; the two click
     * handlers reset it to 0 before the first request.
     */
    private int retryCount = 0;
    /**
     * With the check below, a request is sent at most four times: the first attempt plus three
     * retries.
     */
    private final int MAX_RETRIES = 3;

    /**
     * Requests the highlights for the cached username. Success hands the possibly null data to
     * openHighlightList, which owns dismissing the loading dialog; failure goes to handleApiError.
     */
    private void getHighlightListData() {
        new InstagramApiManager().fetchHighlightsList(ActivityDashboardRew.this,
                Prefs.getString(UserData.username), new InstagramApiManager.HighlightListApiCallback() {
                    @Override
                    public void onSuccess(HighlightListResponse highlightListResponse) {
                        openHighlightList(highlightListResponse.getData());
                    }

                    @Override
                    public void onError(String error) {
                        // The retry runnable calls this method again, so each retry re-reads the
                        // username and sends a fresh request with a new callback.
                        handleApiError(error, () -> getHighlightListData());
                    }
                });
    }

    /**
     * Same request and retry pattern as the highlights fetch, but for stories; results go to
     * openStories.
     */
    private void getStoriesData() {
        new InstagramApiManager().fetchUserStories(ActivityDashboardRew.this,
                Prefs.getString(UserData.username), new InstagramApiManager.StoriesApiCallBack() {
                    @Override
                    public void onSuccess(InstagramResponseStories instagramResponseStories) {
                        openStories(instagramResponseStories.getData());
                    }

                    @Override
                    public void onError(String error) {
                        handleApiError(error, () -> getStoriesData());
                    }
                });
    }

    /**
     * One retryCount serves both the stories and the highlights request; each tap on those cards
     * starts it again from 0. Once three retries of a request have run, its next failure goes
     * straight to the final message. The loading dialog stays up while a retry waits and is
     * dismissed only on a result or on giving up.
     */
    private void handleApiError(String error, Runnable retryRequest) {
        if (retryCount < MAX_RETRIES) {
            retryCount++;
            // retryCount is incremented before the delay is computed, so the waits are 2^1·1000 =
            // 2000 ms, then 4000 ms, then 8000 ms. A fourth failure finds retryCount == 3 and
            // takes the else branch.
            int delay = (int) (Math.pow(2, retryCount) * 1000); // Exponential backoff
            // Retry the failed API request after the delay
            handler.postDelayed(retryRequest, delay);
        } else {
            // Dismissed before the toast so the message is not hidden behind the loading dialog.
            DialogHelper.dismissLoadingDialog();
            Toasty.warning(this, getString(R.string.baglanti_saglanamadi), Toast.LENGTH_LONG).show(); // Show a final error message
        }
    }

    /**
     * Builds five lists that share one index per highlight, so position i in every extra describes
     * the same item. Each branch dismisses the loading dialog before it navigates or shows a
     * dialog.
     */
    private void openHighlightList(HighlightListResponse.Data data) {
        if (data != null && data.getItems() != null) {
            ArrayList<String> highlightId = new ArrayList<>();
            ArrayList<String> highlightTitle = new ArrayList<>();
            ArrayList<String> highlightCoverImage = new ArrayList<>();
            ArrayList<String> highlightMediaCount = new ArrayList<>();
            ArrayList<String> highlightReelType = new ArrayList<>();
            List<HighlightListResponse.Item> items = data.getItems();
            // An empty item list means the account has no highlights and leads to the not-found
            // dialog. A null data object or item list instead leads to the generic error dialog in
            // the outer else.
            if (items != null && !items.isEmpty()) {
                for (HighlightListResponse.Item item : items) {
                    highlightId.add(item.getId());
                    highlightTitle.add(item.getTitle());
                    // The count is stored as a string because every extra here is sent as a string
                    // list.
                    highlightMediaCount.add(String.valueOf(item.getMediaCount()));
                    // A "DEFAULT" reel uses the cropped cover URL, or "" when the cover or its
                    // cropped version is missing. Any other reel type uses the fan-club teaser
                    // background URL. For example, a DEFAULT item with no cover media adds "" and
                    // keeps the lists aligned.
                    highlightCoverImage.add(item.getHighlightReelType().equals("DEFAULT")
                            ? (item.getCoverMedia() != null && item.getCoverMedia().getCroppedImageVersion() != null
                            ? item.getCoverMedia().getCroppedImageVersion().getUrl() : "")
                            : item.getFanClupStoriesTeaserBackgroundUrl()
                    );
                    // The raw reel type travels with the cover URL so the receiving screen can
                    // tell which kind of image it got.
                    highlightReelType.add(item.getHighlightReelType());
                }
                // Items may be present while the reported count is 0; that case is treated as an
                // error rather than opening an empty list screen.
                if (data.getCount() != 0) {
                    Intent intent = new Intent(this, ActivityHighlightList.class);
                    intent.putStringArrayListExtra("highlightId", highlightId);
                    intent.putStringArrayListExtra("highlightTitle", highlightTitle);
                    intent.putStringArrayListExtra("highlightCoverImage", highlightCoverImage);
                    intent.putStringArrayListExtra("highlightMediaCount", highlightMediaCount);
                    intent.putStringArrayListExtra("highlightReelType", highlightReelType);
                    DialogHelper.dismissLoadingDialog();
                    startActivity(intent);
                }else{
                    DialogHelper.dismissLoadingDialog();
                    Tools.showDialogError(this);
                }
            } else {
                DialogHelper.dismissLoadingDialog();
                // The username is prefixed with "@" and formatted into the not-found message.
                String username = "@" + Prefs.getString(UserData.username);
                Tools.showDialogNotFound(
                        this,
                        getString(R.string.highlight_not_found),
                        getString(R.string.has_no_highlights_you_can_try_again_later_and_see_their_highlights, username)
                );
            }
        } else {
            DialogHelper.dismissLoadingDialog();
            Tools.showDialogError(this);
        }
    }

    /**
     * Builds four lists that share one index per story item and opens the story viewer. Each
     * branch dismisses the loading dialog first.
     */
    private void openStories(InstagramResponseStories.Data data) {
        if (data != null && data.getItems() != null) {
            ArrayList<String> storyUrls = new ArrayList<>();
            ArrayList<String> thumbnailUrls = new ArrayList<>();
            ArrayList<String> storyType = new ArrayList<>();
            ArrayList<String> createDate = new ArrayList<>();
            List<InstagramResponseStories.Data.Item> items = data.getItems();
            if (items != null && !items.isEmpty()) {
                for (InstagramResponseStories.Data.Item item : items) {
                    // takenAt is turned into a string so it fits the string-list extra.
                    createDate.add(String.valueOf(item.getTakenAt()));
                    thumbnailUrls.add(item.getThumbnailUrl());
                    // The type flag is "1" for video and "0" for image; the receiving screen gets
                    // it in the storyType extra.
                    if (item.isVideo()) {
                        storyType.add("1");
                        // Only the first video version's URL is used; an empty or null version
                        // list adds "".
                        storyUrls.add((item.getVideoVersions() != null && !item.getVideoVersions().isEmpty())
                                ? item.getVideoVersions().get(0).getUrl()
                                : "");
                    } else {
                        storyType.add("0");
                        // For images, the first entry of the image-version items is used, or ""
                        // when there is none.
                        storyUrls.add((item.getImageVersions() != null && !item.getImageVersions().getItems().isEmpty())
                                ? item.getImageVersions().getItems().get(0).getUrl()
                                : "");
                    }
                }
            }
            // storyUrls gets one entry for every item, even when that entry is "", so it is empty
            // only when the item list was empty. For example, two items with no media versions
            // still open the viewer with two "" URLs.
            if(!storyUrls.isEmpty()){
                    Intent intent = new Intent(this, ActivityStories.class);
                    intent.putStringArrayListExtra("thumbnailUrls", thumbnailUrls);
                    intent.putStringArrayListExtra("storyUrls", storyUrls);
                    intent.putStringArrayListExtra("storyType", storyType);
                    intent.putStringArrayListExtra("createDate", createDate);
                    DialogHelper.dismissLoadingDialog();
                    startActivity(intent);
            }else{
                DialogHelper.dismissLoadingDialog();
                String username = "@" + Prefs.getString(UserData.username);
                Tools.showDialogNotFound(
                        this,
                        getString(R.string.story_not_found),
                        getString(R.string.has_no_active_story_you_can_try_again_later_and_see_their_active_stories, username)
                );
            }
        } else {
            DialogHelper.dismissLoadingDialog();
            Tools.showDialogError(this);
        }
    }

    private void showBioLinksDialog() {
        // The "[]" default makes Gson return an empty list when no links were ever saved, so the
        // adapter gets an empty list instead of nothing.
        String bioLinksJson = Prefs.getString(UserData.bioLinkJson, "[]");
        // The anonymous TypeToken subclass keeps the generic List<BioLinkModal> type at runtime,
        // which Gson needs to build typed elements instead of maps.
        Type bioLinkListType = new TypeToken<List<BioLinkModal>>() {
        }.getType();
        List<BioLinkModal> bioLinkList = new Gson().fromJson(bioLinksJson, bioLinkListType);
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_bio_links);

        // The window is sized to full width and given a transparent background, so only the
        // layout's own shape is visible.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        RecyclerView recyclerView = dialog.findViewById(R.id.bioLinksRecyclerView);
        RelativeLayout goOkButton = dialog.findViewById(R.id.goOkButton);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The button only closes the dialog; the adapter handles taps on the links.
        goOkButton.setOnClickListener(v -> {
            dialog.dismiss();
        });

        BioLinksAdapter adapter = new BioLinksAdapter(this, bioLinkList);
        recyclerView.setAdapter(adapter);
        dialog.show();
    }

    /**
     * Same dialog as the bio-links one, filled with pinned channels through a different adapter.
     */
    private void showGroupDialog() {
        // Reads the pinned channels JSON.
        String pinnedChannelsJson = Prefs.getString(UserData.pinnedChannelsJson, "[]");
        Type pinnedChannelListType = new TypeToken<List<PinnedChannelModal>>() {
        }.getType();
        List<PinnedChannelModal> pinnedChannelList = new Gson().fromJson(pinnedChannelsJson, pinnedChannelListType);
        Dialog dialog = new Dialog(this);
        // The bio-links layout is reused, which is why the views below are looked up by the
        // bio-links ids.
        dialog.setContentView(R.layout.dialog_bio_links);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        RecyclerView recyclerView = dialog.findViewById(R.id.bioLinksRecyclerView);
        RelativeLayout goOkButton = dialog.findViewById(R.id.goOkButton);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        goOkButton.setOnClickListener(v -> {
            dialog.dismiss();
        });

        PinnedChannelsAdapter adapter = new PinnedChannelsAdapter(this, pinnedChannelList);
        recyclerView.setAdapter(adapter);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills every field from Prefs and wires up the card listeners.
        setContentView(R.layout.activty_dashboard);

        Tools.setStoryBackground(this);

        // Records the logged-in flag each time the dashboard is created.
        Prefs.putBoolean(UserData.isLogin,true);

        final ImageView profileBackground = findViewById(R.id.profileBackground);
        final CircularImageView profilePhoto = findViewById(R.id.profilePhoto);
        final CircularImageView profileGroupPhoto = findViewById(R.id.groupPhoto);

        final String profilePicUrl = Prefs.getString(UserData.profilePicUrl);
        final String profilePicUrlHd = Prefs.getString(UserData.profilePicUrlHd);
        final String groupImageUri = Prefs.getString(UserData.groupImageUri);

        // BlurTransformation(25, 1) blurs with radius 25 and sampling 1, which means no
        // downscaling. It is applied only to the HD background image, not to the round profile
        // photo.
        RequestOptions blurTransformation = new RequestOptions().transform(new BlurTransformation(25, 1));

        Glide.with(this).load(profilePicUrlHd).apply(blurTransformation).into(profileBackground);
        Glide.with(this).load(profilePicUrl).into(profilePhoto);

        ((TextView) findViewById(R.id.nameText)).setText(Prefs.getString(UserData.fullName));
        ((TextView) findViewById(R.id.usernameText)).setText("@" + Prefs.getString(UserData.username));
        ((TextView) findViewById(R.id.bioText)).setText(Prefs.getString(UserData.biography));

        ((TextView) findViewById(R.id.postCount)).setText(Tools.prettyCount(String.valueOf(Prefs.getInt(UserData.mediaCount))));
        ((TextView) findViewById(R.id.followersCount)).setText(Tools.prettyCount(String.valueOf(Prefs.getInt(UserData.followerCount))));
        ((TextView) findViewById(R.id.followingCount)).setText(Tools.prettyCount(String.valueOf(Prefs.getInt(UserData.followingCount))));

        // Only one contact line is shown: the external URL if set, otherwise the biography email.
        // With neither set, the whole link row is hidden.
        TextView linkText = findViewById(R.id.link_text);
        String externalUrl = Prefs.getString(UserData.externalUrl);
        String biographyEmail = Prefs.getString(UserData.biographyEmail);

        if (!externalUrl.isEmpty()) {
            linkText.setText(externalUrl);
        } else if (!biographyEmail.isEmpty()) {
            linkText.setText(biographyEmail);
        } else {
            findViewById(R.id.link_information).setVisibility(View.GONE);
        }

        // The first link already appears inline, so the "more" button appears only when there are
        // at least two links to list.
        if(Prefs.getInt(UserData.bioLinkCounts) > 1 ){
            LinearLayout moreLinks = findViewById(R.id.link_more);
            moreLinks.setVisibility(View.VISIBLE);
            moreLinks.setOnClickListener(v->showBioLinksDialog());
        }

        // The group row starts hidden and is shown only when the account has public channels. Its
        // text joins title and subtitle with " • ".
        if (Prefs.getBoolean(UserData.hasPublicChannels)) {
            findViewById(R.id.groupView).setVisibility(View.VISIBLE);
            Glide.with(this).load(groupImageUri).into(profileGroupPhoto);
            String combinedText = Prefs.getString(UserData.title) + " • " + Prefs.getString(UserData.subtitle);
            ((TextView) findViewById(R.id.groupText)).setText(combinedText);
        }

        // The same more-than-one rule as the bio links decides whether the pinned-channels list
        // button is shown.
        if(Prefs.getInt(UserData.pinnedChannelsCounts) > 1){
            LinearLayout moreGroups = findViewById(R.id.groupMore);
            moreGroups.setVisibility(View.VISIBLE);
            moreGroups.setOnClickListener(v->showGroupDialog());
        }

        // The loading dialog shown here is dismissed by openStories or by handleApiError once
        // retries run out.
        findViewById(R.id.goStories).setOnClickListener(v->{
            DialogHelper.showLoadingDialog(this);
            // Resetting here gives each tap its own three retries, even if an earlier tap used
            // some up.
            retryCount = 0;
            getStoriesData();
        });

        findViewById(R.id.goHighlightList).setOnClickListener(v->{
            DialogHelper.showLoadingDialog(this);
            retryCount = 0;
            getHighlightListData();
        });

        // The feed card sends no request. After a fixed 1300 ms delay under the loading dialog, it
        // checks the cached media count: 0 shows the not-found dialog, anything else opens the
        // feed.
        findViewById(R.id.goFeed).setOnClickListener(v -> {
            DialogHelper.showLoadingDialog(this);

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                DialogHelper.dismissLoadingDialog();
                if(Prefs.getInt(UserData.mediaCount) == 0){
                    String username = "@" + Prefs.getString(UserData.username);
                    Tools.showDialogNotFound(
                            this,
                            getString(R.string.post_not_found),
                            getString(R.string.has_no_post_you_can_try_again_later_and_see_their_post, username)
                    );
                }else{
                    startActivity(new Intent(this, ActivityFeed.class));
                }
            }, 1300);
        });

        // Opens directly with no loading dialog or count check.
        findViewById(R.id.goProfilePhoto).setOnClickListener(v->{
            startActivity(new Intent(this,ActivityProfilePhoto.class));
        });

        // Same delayed pattern as the feed card, gated on the cached follower count.
        findViewById(R.id.goFollowers).setOnClickListener(v -> {
            DialogHelper.showLoadingDialog(this);

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                DialogHelper.dismissLoadingDialog();
                if(Prefs.getInt(UserData.followerCount) == 0){
                    String username = "@" + Prefs.getString(UserData.username);
                    Tools.showDialogNotFound(
                            this,
                            getString(R.string.followers_not_found),
                            getString(R.string.has_no_followers_you_can_try_again_later_and_see_their_followers, username)
                    );
                }else {
                    startActivity(new Intent(this, ActivityFollowers.class));
                }
            }, 1300);
        });

        // Same delayed pattern, gated on the cached following count.
        findViewById(R.id.goFollowings).setOnClickListener(v -> {
            DialogHelper.showLoadingDialog(this);

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                DialogHelper.dismissLoadingDialog();
                if(Prefs.getInt(UserData.followingCount) == 0){
                    String username = "@" + Prefs.getString(UserData.username);
                    Tools.showDialogNotFound(
                            this,
                            getString(R.string.followings_not_found),
                            getString(R.string.has_no_followings_you_can_try_again_later_and_see_their_followings, username)
                    );
                }else {
                    startActivity(new Intent(this, ActivityFollowings.class));
                }
            }, 1300);
        });

        // These cards are in the layout but hidden on this dashboard and get no click listeners.
        findViewById(R.id.goCloseFriends).setVisibility(View.GONE);
        findViewById(R.id.goLastSeen).setVisibility(View.GONE);
        findViewById(R.id.goActivities).setVisibility(View.GONE);
        findViewById(R.id.goAbout).setVisibility(View.GONE);
        findViewById(R.id.goChangeProfile).setVisibility(View.GONE);


        // Set to visible explicitly, so it shows whatever visibility the layout declares.
        findViewById(R.id.settings).setVisibility(View.VISIBLE);
        findViewById(R.id.settings).setOnClickListener(v->{
            startActivity(new Intent(this,ActivitySettings.class));
        });

    }
}
