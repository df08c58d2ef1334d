/*
 * Shows the stored user's media as a three-column staggered grid and loads more pages as the user
 * scrolls. All data comes in through loadFeed. With no pagination token it fetches the first page
 * behind a loading dialog; with a token it fetches the next page behind an adapter footer. The
 * scroll listener calls loadFeed again only when the last item is visible, no load is running, a
 * token exists and fewer items are held than the stored media count. The isLoading flag and
 * paginationToken are the state shared between the listener and the request callbacks.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pixplicity.easyprefs.library.Prefs;

import eightbitlab.com.blurview.BlurView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.adapter.FeedAdapter;
import profile.analyze.privateaccount.inanalyze.connections.FeedResponse;
import profile.analyze.privateaccount.inanalyze.connections.InstagramApiManager;
import profile.analyze.privateaccount.inanalyze.helper.DialogHelper;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

public class ActivityFeed extends AppCompatActivity {
    private RecyclerView recyclerView;
    private FeedAdapter feedAdapter;
    private InstagramApiManager apiManager;
    /**
     * Handed to the adapter in onCreate; the callbacks only ever append to it and then notify the
     * adapter.
     */
    private List<FeedResponse.Item> feedList = new ArrayList<>();
    /**
     * Set true at the start of loadFeed and back to false in every callback, so the many scroll
     * events fired while a page is in flight can't start a second request.
     */
    private boolean isLoading = false;
    /**
     * Null means the next loadFeed fetches the first page. Afterwards it holds the token from the
     * latest response, or null once the held items reach the stored media count.
     */
    private String paginationToken = null;
    /**
     * Read from prefs in onCreate before the first loadFeed; every request, first page or later,
     * uses this value.
     */
    private String username = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);
        Tools.setStoryBackground(this);
        ImageView profileBackground = findViewById(R.id.profileBackground);
        TextView titleText = findViewById(R.id.highlightTitleText);
        String formattedUsername = "@" + Prefs.getString(UserData.username);
        titleText.setText(getString(R.string.feed_title, formattedUsername));

        // Blurs the profile picture with radius 25 and sampling 1 for use as the screen
        // background.
        RequestOptions options = new RequestOptions().transform(new BlurTransformation(25, 1));
        Glide.with(this)
                .load(Prefs.getString(UserData.profilePicUrlHd))
                .apply(options)
                .into(profileBackground);

        View decorView = getWindow().getDecorView();
        ViewGroup rootView = decorView.findViewById(android.R.id.content);
        Drawable windowBackground = decorView.getBackground();
        BlurView blurView = findViewById(R.id.top_bar);
        // The top bar blurs the content root behind it and clears each frame with the window's own
        // background before blurring.
        blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(8f);
        Tools.setupBlurViewWithStroke(blurView, 36f, 0xFF111115, 4);

        username = Prefs.getString(UserData.username);
        recyclerView = findViewById(R.id.recyclerView);
        apiManager = new InstagramApiManager();
        feedAdapter = new FeedAdapter(feedList, this);
        // Three columns, so findLastVisibleItemPositions below returns three entries, one per
        // column.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        // Tells the RecyclerView that adapter changes don't alter its own size, so appended pages
        // don't force it to re-measure itself.
        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(feedAdapter);

        // The token is still null here, so this call takes the first-page path with the loading
        // dialog.
        loadFeed();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                if (!isLoading && staggeredGridLayoutManager != null) {
                    // In a staggered grid each span tracks its own last visible item, so the
                    // highest of these is the real last one.
                    int[] lastVisibleItemPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
                    int lastItemPosition = getLastVisibleItem(lastVisibleItemPositions);
                    // Example: with 24 items held, a load starts only when position 23 is the
                    // highest visible, a token is present and the stored media count is above 24.
                    if (lastItemPosition == feedList.size() - 1 && paginationToken != null) {
                        if (feedList.size() < Prefs.getInt(UserData.mediaCount)) {
                            loadFeed();
                        }
                    }
                }
            }
        });
        ImageView backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(view -> finish());

        ImageView go_premium = findViewById(R.id.goPremium);
        // The button is hidden when either check is true; a gone view can't be tapped, so the
        // listener below only matters when it stays visible.
        if (Tools.inReview() || Tools.isPremium()) {
            go_premium.setVisibility(View.GONE);
        }
        go_premium.setOnClickListener(view -> {
            Tools.getRandomPaywall(ActivityFeed.this);
        });
    }

    /**
     * Seeds with the first entry rather than zero, then keeps the largest; for [21, 23, 22] it
     * returns 23. An empty array returns 0.
     */
    private int getLastVisibleItem(int[] lastVisibleItemPositions) {
        int maxPosition = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (i == 0) {
                maxPosition = lastVisibleItemPositions[i];
            } else if (lastVisibleItemPositions[i] > maxPosition) {
                maxPosition = lastVisibleItemPositions[i];
            }
        }
        return maxPosition;
    }

    private void loadFeed() {
        isLoading = true;
        if (paginationToken == null) {
            // Only the first page blocks the screen with a dialog; later pages show the footer
            // instead.
            DialogHelper.showLoadingDialog(this);
            apiManager.fetchFeed(this,username, new InstagramApiManager.FeedApiCallBack() {
                @Override
                public void onSuccess(FeedResponse response) {
                    DialogHelper.dismissLoadingDialog();
                    if (response != null && response.getData() != null) {
                        if (response.getData().getItems() != null) {
                            feedList.addAll(response.getData().getItems());
                            feedAdapter.notifyDataSetChanged();
                            // Example: against a media count of 30, a first page of 30 items
                            // clears the token at once, so the scroll listener never asks for a
                            // second page.
                            paginationToken = response.getPagination_token();
                            if (feedList.size() >= Prefs.getInt(UserData.mediaCount)) {
                                paginationToken = null;
                            }
                        }
                    }
                    // Reset even when the response or its items are null, so a later scroll can
                    // try again.
                    isLoading = false;
                }

                @Override
                public void onError(String error) {
                    DialogHelper.dismissLoadingDialog();
                    Toasty.error(ActivityFeed.this, "Error: " + error, Toast.LENGTH_SHORT).show();
                    isLoading = false;
                }
            });
        } else {
            // The footer is removed as soon as the answer or an error arrives.
            feedAdapter.addLoadingFooter();
            apiManager.fetchFeedWithPagination(this,username, paginationToken, new InstagramApiManager.FeedPaginationApiCallBack() {
                @Override
                public void onSuccess(FeedResponse response) {
                    feedAdapter.removeLoadingFooter();
                    if (response != null && response.getData() != null) {
                        if (response.getData().getItems() != null) {
                            feedList.addAll(response.getData().getItems());
                            feedAdapter.notifyDataSetChanged();
                            // This branch doesn't compare against the media count; the listener's
                            // size check before calling loadFeed covers that. A missing token in
                            // the response also ends paging, because the listener requires a
                            // non-null token.
                            paginationToken = response.getPagination_token();
                        }
                    }
                    isLoading = false;
                }

                @Override
                public void onError(String error) {
                    feedAdapter.removeLoadingFooter();
                    Toasty.error(ActivityFeed.this, "Error: " + error, Toast.LENGTH_SHORT).show();
                    // Clearing the flag lets the next scroll to the bottom retry with the same
                    // token.
                    isLoading = false;
                }
            });
        }
    }
}
