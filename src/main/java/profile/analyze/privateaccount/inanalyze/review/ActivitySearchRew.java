/*
 * Lets the user type or pick an account name, fetches that account's profile through
 * InstagramApiManager, stores the fields in Prefs under UserData keys and then hands off through
 * openSavedProfile. The typed name and a tap on the auto-scrolling preset list both go to getData,
 * which shows a loading dialog; success goes to saveUserData, while most errors go to
 * handleApiError, which reposts getData on the main-thread handler with growing delays. retryCount
 * is shared by those retries, and each new lookup the user starts resets it to zero. Beside this,
 * a looping raw video plays in a rounded TextureView, and a background timer sweeps a shine across
 * the select button.
 */
package profile.analyze.privateaccount.inanalyze.review;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.pixplicity.easyprefs.library.Prefs;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.adapter.PopularUserAdapter;
import profile.analyze.privateaccount.inanalyze.connections.InstagramApiManager;
import profile.analyze.privateaccount.inanalyze.connections.InstagramResponse;
import profile.analyze.privateaccount.inanalyze.helper.AutoScrollRecyclerView;
import profile.analyze.privateaccount.inanalyze.helper.DialogHelper;
import profile.analyze.privateaccount.inanalyze.helper.RoundedTextureView;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.modal.BioLinkModal;
import profile.analyze.privateaccount.inanalyze.modal.PinnedChannelModal;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

/**
 * Serves as its own SurfaceTextureListener, so the media player is only built once the texture
 * exists; showBottomText and openSavedProfile are protected hooks a subclass can override.
 */
public class ActivitySearchRew extends AppCompatActivity implements TextureView.SurfaceTextureListener {

    private PopularUserAdapter popularUserAdapter;
    private AutoScrollRecyclerView autoScrollRecyclerView;
    private List<String> usernames;
    private RelativeLayout selectUserButton;
    /**
     * Bound to the main looper, so delayed retries run on the UI thread, and onDestroy can drop
     * any that are still pending.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts the retries already made for the current lookup; handleApiError compares it against
     * MAX_RETRIES.
     */
    private int retryCount = 0;
    /**
     * Allows three retries, so one lookup makes at most four fetches.
     */
    private final int MAX_RETRIES = 3;

    private RoundedTextureView textureView;
    private MediaPlayer mediaPlayer;
    /**
     * Wraps the TextureView's SurfaceTexture for the media player; onSurfaceTextureDestroyed
     * releases it.
     */
    private Surface videoSurface;
    private ImageView shineAnimationView;
    private ScheduledExecutorService shineScheduler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);
        Tools.setStoryBackground(this);
        TextInputEditText usernameEditText = findViewById(R.id.usernameText);
        usernameEditText.requestFocus();
        selectUserButton = findViewById(R.id.selectUserButton);
        shineAnimationView = findViewById(R.id.shine);
        // A single scheduled thread fires every two seconds after an initial two-second delay; the
        // task hops onto the UI thread because view animations must be started there.
        shineScheduler = Executors.newSingleThreadScheduledExecutor();
        shineScheduler.scheduleWithFixedDelay(() -> {
            runOnUiThread(this::shineStart);
        }, 2, 2, TimeUnit.SECONDS);
        // The keyboard's Go action reuses the button's click logic. Returning true consumes that
        // action, and returning false leaves other actions to default handling.
        usernameEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                selectUserButton.performClick();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard's state, so a keyboard that is showing gets
                // hidden here.
                imm.toggleSoftInput(0, 0);
                return true;
            }
            return false;
        });
        selectUserButton.setOnClickListener(view -> {
            // A new lookup starts with a fresh retry budget.
            retryCount = 0;
            String username = String.valueOf(usernameEditText.getText());
            // Empty input, any space, the text "https" or a length of three or less all get the
            // same error. The length is checked before the "@" is stripped, so "@abc" (four
            // characters) passes and is fetched as "abc".
            if (username.isEmpty()) {
                usernameEditText.setError(getString(R.string.username_error));
            } else if (username.contains(" ")) {
                usernameEditText.setError(getString(R.string.username_error));
            } else if (username.contains("https")) {
                usernameEditText.setError(getString(R.string.username_error));
            } else if (username.length() <= 3) {
                usernameEditText.setError(getString(R.string.username_error));
            } else {
                // replace removes every "@" in the name, not only a leading one.
                if (username.contains("@")) {
                    getData(username.replace("@", ""));
                } else {
                    getData(username);
                }
            }
        });
        textureView = findViewById(R.id.textureView);
        textureView.setSurfaceTextureListener(this);
        textureView.setClipToOutline(true);
        // post defers this until the view is attached, so getParent returns the laid-out
        // container, whose outline is then used for clipping.
        textureView.post(() -> {
            View parent = (View) textureView.getParent();
            parent.setClipToOutline(true);
        });

        autoScrollRecyclerView = findViewById(R.id.popular_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        autoScrollRecyclerView.setLayoutManager(layoutManager);

        // The adapter and the click handler below both index into this same list.
        usernames = new ArrayList<>();
        usernames.add("@selenagomez");
        usernames.add("@leomessi");
        usernames.add("@cristiano");
        usernames.add("@kendalljenner");
        usernames.add("@nina");
        usernames.add("@zendaya");
        usernames.add("@bellahadid");
        usernames.add("@beyonce");
        usernames.add("@natgeo");
        usernames.add("@mileycyrus");

        popularUserAdapter = new PopularUserAdapter(this, usernames);
        autoScrollRecyclerView.setAdapter(popularUserAdapter);
        autoScrollRecyclerView.startAutoScroll();
        autoScrollRecyclerView.setLoopEnabled(true);
        autoScrollRecyclerView.setOnItemClickListener(position -> {
            // The list loops, so map the position back into the username list
            int realPosition = position % usernames.size();
            String selectedUser = usernames.get(realPosition);
            retryCount = 0;
            getData(selectedUser);
        });
        LinearLayout textLyt = findViewById(R.id.bottomText);
        // The subclass hook decides whether the bottom text shows; this class hides it.
        textLyt.setVisibility(showBottomText() ? View.VISIBLE : View.GONE);
    }

    private void getData(String username) {
        // Runs again on each retry, so the dialog is shown once per attempt. Error "1", the final
        // failed retry and the end of saveUserData dismiss it.
        DialogHelper.showLoadingDialog(ActivitySearchRew.this);
        new InstagramApiManager().fetchUserInfo(ActivitySearchRew.this, username, new InstagramApiManager.InfoApiCallBack() {
            @Override
            public void onError(String error) {
                // Error "1" is handled as an invalid username: there is no retry, and the user
                // sees a toast. Any other error string goes to the backoff path.
                if (error.equals("1")) {
                    DialogHelper.dismissLoadingDialog();
                    Toasty.error(ActivitySearchRew.this, getString(R.string.valid_username), Toasty.LENGTH_SHORT).show();
                } else {
                    handleApiError(error, username);
                }
            }

            @Override
            public void onSuccess(InstagramResponse instagramResponse) {
                saveUserData(instagramResponse.getData());
            }
        });
    }

    // Retries with exponential backoff until MAX_RETRIES is reached
    private void handleApiError(String errorMessage, String username) {
        // The delay is 2^retryCount seconds after the increment: the first failure waits 2000 ms,
        // the second 4000 ms and the third 8000 ms. A fourth failure, with retryCount already 3,
        // gives up and shows the connection toast.
        if (retryCount < MAX_RETRIES) {
            retryCount++;
            int delay = (int) Math.pow(2, retryCount) * 1000;
            handler.postDelayed(() -> getData(username), delay);
        } else {
            DialogHelper.dismissLoadingDialog();
            Toasty.error(ActivitySearchRew.this, getString(R.string.baglanti_saglanamadi), Toasty.LENGTH_LONG).show();
        }
    }


    /**
     * The null-safe helpers turn absent strings, booleans and integers into "", false and 0 before
     * they are written. The fields below are written in place each time, so the newest lookup
     * overwrites them.
     */
    private void saveUserData(InstagramResponse.Data response) {
        Prefs.putString(UserData.username, getStringSafe(response.getUsername()));
        Prefs.putString(UserData.fullName, getStringSafe(response.getFullName()));
        Prefs.putInt(UserData.followerCount, response.getFollowerCount());
        Prefs.putInt(UserData.followingCount, response.getFollowingCount());
        Prefs.putString(UserData.profilePicUrl, getStringSafe(response.getProfilePicUrl()));
        Prefs.putString(UserData.profilePicUrlHd, getStringSafe(response.getProfilePicUrlHd()));
        Prefs.putString(UserData.biography, getStringSafe(response.getBiography()));
        Prefs.putString(UserData.biographyEmail, getStringSafe(response.getBiographyEmail()));
        Prefs.putString(UserData.category, getStringSafe(response.getCategory()));
        Prefs.putBoolean(UserData.isPrivate, getBooleanSafe(response.getIsPrivate()));
        Prefs.putBoolean(UserData.isVerified, getBooleanSafe(response.getIsVerified()));
        Prefs.putBoolean(UserData.isWhatsappLinked, getBooleanSafe(response.getWhatsappLinked()));
        Prefs.putInt(UserData.mediaCount, getIntSafe(response.getMediaCount()));
        Prefs.putString(UserData.publicEmail, getStringSafe(response.getPublicEmail()));
        Prefs.putString(UserData.whatsappNumber, getStringSafe(response.getWhatsappNumber()));
        Prefs.putString(UserData.externalUrl, getStringSafe(response.getExternalUrl()));

        // The fan club, about, bio link and pinned channel keys are written only when that section
        // is present. They are cleared first, so an absent section keeps nothing of an earlier lookup.
        for (String key : new String[]{UserData.fanClubName, UserData.subscriberCount, UserData.country,
                UserData.dateJoined, UserData.bioLinkJson, UserData.bioLinkCounts, UserData.hasPublicChannels,
                UserData.groupImageUri, UserData.title, UserData.subtitle, UserData.numberOfMembers,
                UserData.pinnedChannelsJson, UserData.pinnedChannelsCounts}) {
            Prefs.remove(key);
        }
        if (response.getFanClupInfo() != null) {
            Prefs.putString(UserData.fanClubName, getStringSafe(response.getFanClupInfo().getFanClubName()));
            Prefs.putInt(UserData.subscriberCount, getIntSafe(response.getFanClupInfo().getSubscriberCount()));
        }

        if (response.getAbout() != null) {
            Prefs.putString(UserData.country, getStringSafe(response.getAbout().getCountry()));
            Prefs.putString(UserData.dateJoined, getStringSafe(response.getAbout().getDateJoined()));
        }

        // The links are stored as a Gson JSON array of title/url objects, with the count saved
        // beside it. An empty list stores "[]" and a count of 0.
        if (response.getBioLinks() != null) {
            List<InstagramResponse.BioLinks> bioLinks = response.getBioLinks();
            List<BioLinkModal> bioLinkModalList = new ArrayList<>();
            for (InstagramResponse.BioLinks bioLink : bioLinks) {
                BioLinkModal bioLinkModal = new BioLinkModal(
                        getStringSafe(bioLink.getTitle()),
                        getStringSafe(bioLink.getUrl())
                );
                bioLinkModalList.add(bioLinkModal);
            }
            String bioLinkJson = new Gson().toJson(bioLinkModalList);
            Prefs.putString(UserData.bioLinkJson, bioLinkJson);
            Prefs.putInt(UserData.bioLinkCounts, bioLinkModalList.size());
        }

        // Both the info and its list must be non-null. hasPublicChannels is then stored even when
        // the list is empty.
        if (response.getPinnedChannelsInfo() != null && response.getPinnedChannelsInfo().getPinnedChannelsList() != null) {
            List<InstagramResponse.CreatorBroadcastChatThreadPreviewResponse> creatorBroadcastChatThreadPreviewResponseList = response.getPinnedChannelsInfo().getPinnedChannelsList();
            Prefs.putBoolean(UserData.hasPublicChannels, response.getPinnedChannelsInfo().hasPublicChannels());
            // The first channel is also kept as flat keys, so a reader can show one preview
            // without parsing the JSON.
            if (!creatorBroadcastChatThreadPreviewResponseList.isEmpty()) {
                Prefs.putString(UserData.groupImageUri, getStringSafe(creatorBroadcastChatThreadPreviewResponseList.get(0).getGroupImageUri()));
                Prefs.putString(UserData.title, getStringSafe(creatorBroadcastChatThreadPreviewResponseList.get(0).getTitle()));
                Prefs.putString(UserData.subtitle, getStringSafe(creatorBroadcastChatThreadPreviewResponseList.get(0).getSubtitle()));
                Prefs.putInt(UserData.numberOfMembers, (creatorBroadcastChatThreadPreviewResponseList.get(0).getNumberOfMembers()));
            }
            // The whole list is serialized to JSON with its size, matching the bio link layout
            // above.
            if (!creatorBroadcastChatThreadPreviewResponseList.isEmpty()) {
                List<PinnedChannelModal> pinnedChannelModalList = new ArrayList<>();
                for (InstagramResponse.CreatorBroadcastChatThreadPreviewResponse model : creatorBroadcastChatThreadPreviewResponseList) {
                    PinnedChannelModal pinnedChannel = new PinnedChannelModal(
                            getStringSafe(model.getTitle()),
                            getStringSafe(model.getSubtitle()),
                            getIntSafe(model.getNumberOfMembers()),
                            getStringSafe(model.getGroupImageUri())
                    );
                    pinnedChannelModalList.add(pinnedChannel);
                }
                String pinnedChannelsJson = new Gson().toJson(pinnedChannelModalList);
                Prefs.putString(UserData.pinnedChannelsJson, pinnedChannelsJson);
                Prefs.putInt(UserData.pinnedChannelsCounts, pinnedChannelModalList.size());
            }
        }

        // Closes the dialog before navigating, after every key is written, because
        // openSavedProfile reads isPrivate back from Prefs.
        DialogHelper.dismissLoadingDialog();
        openSavedProfile();
    }

    // The review flow hides the bottom text; ActivitySearch keeps it shown.
    protected boolean showBottomText() {
        return false;
    }

    // Where a saved profile goes; ActivitySearch sends every account, private too, to ActivityAnalyze.
    protected void openSavedProfile() {
        // Reads the flag saveUserData just wrote. A private account shows a warning and stays on
        // this screen; any other account opens ActivityAnalyzeRew.
        if (Prefs.getBoolean(UserData.isPrivate)) {
            Toasty.warning(ActivitySearchRew.this, "This account is private. Please try another account!", Toasty.LENGTH_SHORT).show();
        } else {
            startActivity(new Intent(ActivitySearchRew.this, ActivityAnalyzeRew.class));
        }
    }

    /**
     * These fallbacks keep null out of Prefs, which stores primitives and strings.
     */
    private String getStringSafe(String value) {
        return value != null ? value : "";
    }

    private boolean getBooleanSafe(Boolean value) {
        return value != null ? value : false;
    }

    private int getIntSafe(Integer value) {
        return value != null ? value : 0;
    }

    private void shineStart() {
        // The shine moves right by its own width plus the button's width, so it crosses the whole
        // button. For example, a 60 px shine and a 300 px button give 360 px of travel over 700
        // ms. With fillAfter false, the view snaps back after each sweep.
        float shineEndX = shineAnimationView.getWidth() + selectUserButton.getWidth();
        TranslateAnimation translateAnimation = new TranslateAnimation(0, shineEndX, 0, 0);
        translateAnimation.setDuration(700);
        translateAnimation.setFillAfter(false);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        shineAnimationView.startAnimation(translateAnimation);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending retry and the shine timer hold this screen; they end with it.
        handler.removeCallbacksAndMessages(null);
        // shutdownNow cancels the repeating task, so shineStart no longer runs against views of a
        // destroyed activity.
        shineScheduler.shutdownNow();
        // The player may still exist if the surface callback has not released it yet.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Playback starts only after the asynchronous prepare finishes. In the prepared callback,
        // the aspect is fixed before start so the first frame is already scaled. If setDataSource
        // or another setup call throws, the stack trace is printed and the view stays blank.
        videoSurface = new Surface(surface);
        mediaPlayer = new MediaPlayer();
        try {
            // The URI is built from the package name and the numeric resource id, which
            // MediaPlayer resolves to the raw video.
            Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + R.raw.videom);
            mediaPlayer.setDataSource(this, videoUri);
            mediaPlayer.setSurface(videoSurface);
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnPreparedListener(mp -> {
                int videoWidth = mp.getVideoWidth();
                int videoHeight = mp.getVideoHeight();
                adjustAspectRatio(textureView, videoWidth, videoHeight);
                mp.start();
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player is released before its surface so it stops drawing into it. Returning true
        // lets the TextureView release the SurfaceTexture itself.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    // Scales the video so it fills the view without distorting its aspect ratio
    private void adjustAspectRatio(TextureView textureView, int videoWidth, int videoHeight) {
        // Worked example: a 1920x1080 video (1.78) in a 1080x1080 view (1.0) gives scaleX = 1.78.
        // This widens the stretched frame back to its real proportions and crops the sides. A
        // 1080x1920 video (0.5625) in the same view instead gives scaleY ≈ 1.78 and crops top and
        // bottom.
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        float videoProportion = (float) videoWidth / (float) videoHeight;
        float viewProportion = (float) viewWidth / (float) viewHeight;
        if (videoProportion > viewProportion) {
            scaleX = videoProportion / viewProportion;
        } else {
            scaleY = viewProportion / videoProportion;
        }
        Matrix matrix = new Matrix();
        // Scaling about the view's centre splits the crop evenly between the two sides.
        matrix.setScale(scaleX, scaleY, viewWidth / 2f, viewHeight / 2f);
        textureView.setTransform(matrix);
    }
}
