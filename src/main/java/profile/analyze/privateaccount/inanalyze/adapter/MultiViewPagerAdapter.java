/*
 * Shows a horizontal pager of media URLs, with a second list of flags at the same index deciding
 * how each page is shown. A flag of exactly "1" plays the URL in an ExoPlayer. Any other flag
 * loads the URL as an image into a zoomable PhotoView through Glide. Every bind opens the shared
 * loading dialog in DialogHelper, and the player or Glide callback closes it again. Each holder
 * owns at most one player: it is released when the holder is bound again, when it switches to a
 * photo, or when it is recycled.
 */
package profile.analyze.privateaccount.inanalyze.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.List;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.helper.DialogHelper;

public class MultiViewPagerAdapter extends RecyclerView.Adapter<MultiViewPagerAdapter.MultiViewHolder> {

    /**
     * Sets the item count, so isVideo must hold at least as many entries, paired with this list by
     * index.
     */
    private List<String> sourcesUrls;
    /**
     * Flag strings per position: only the exact string "1" selects video; "true", "0" or anything
     * else takes the photo path.
     */
    private List<String> isVideo;

    /**
     * Both lists are kept as given, without copying, so later changes to them reach the adapter
     * only after a notify call.
     */
    public MultiViewPagerAdapter(List<String> sourcesUrls, List<String> isVideo) {
        this.sourcesUrls = sourcesUrls;
        this.isVideo = isVideo;
    }

    @Override
    public int getItemCount() {
        return sourcesUrls.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MultiViewHolder holder, int position) {
        String sourceUrl = sourcesUrls.get(position);
        String videoFlag = isVideo.get(position);
        // Opened before the branch so that both the video path and the photo path end in a
        // callback that dismisses it.
        DialogHelper.showLoadingDialog(holder.itemView.getContext());

        // A null flag throws here, because equals is called on the flag itself.
        if (videoFlag.equals("1")) {
            // Video logic
            holder.playerView.setVisibility(View.VISIBLE);
            holder.photoView.setVisibility(View.GONE);

            if (holder.player != null) {
                // A rebound holder still owns the player of the video it showed before.
                holder.player.release();
            }
            // Each video bind builds a fresh player. For example, rebinding a holder from one
            // video page to another releases the old player above and attaches a new one.
            Context context = holder.itemView.getContext();
            ExoPlayer player = new ExoPlayer.Builder(context).build();
            holder.playerView.setPlayer(player);

            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(sourceUrl));
            // The player starts loading only after prepare, and setPlayWhenReady makes it play
            // once it is ready.
            player.setMediaItem(mediaItem);
            player.prepare();
            player.setPlayWhenReady(true); // Start playback automatically

            // STATE_READY or a playback error closes the dialog.
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    // This listener fires on every return to STATE_READY, for example after
                    // rebuffering, so dismiss may be called more than once per page.
                    if (state == Player.STATE_READY) {
                        DialogHelper.dismissLoadingDialog();
                    }
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    DialogHelper.dismissLoadingDialog();
                }
            });

            holder.player = player; // Store reference for releasing later
        } else {
            // Photo logic
            if (holder.player != null) {
                holder.player.release(); // Release player if it was playing before
                // Nulled so that onViewRecycled and the next bind do not release the same player
                // again.
                holder.player = null;
            }

            holder.playerView.setVisibility(View.GONE);
            holder.photoView.setVisibility(View.VISIBLE);

            // A CustomTarget is used instead of loading straight into the view, so the image
            // appears only when onResourceReady sets it, in the same step that closes the dialog.
            // DiskCacheStrategy.ALL caches both the source data and the decoded result.
            Glide.with(holder.itemView.getContext())
                    .load(sourceUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL) // Enable full caching
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            DialogHelper.dismissLoadingDialog();
                            holder.photoView.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            DialogHelper.dismissLoadingDialog();
                        }

                        // Called when Glide clears the request, for example when it is cancelled,
                        // so the dialog is also closed on that path.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            DialogHelper.dismissLoadingDialog();
                        }
                    });
        }
    }

    @Override
    public void onViewRecycled(@NonNull MultiViewHolder holder) {
        // A page going back to the pool releases its player; a video page gets a new one on bind.
        if (holder.player != null) {
            holder.player.release();
            holder.player = null;
        }
    }

    @Override
    public MultiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view to the pager itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_multi_view, parent, false);
        return new MultiViewHolder(view);
    }

    /**
     * player is null for photo pages and after recycling; it is set only while a video page is
     * bound.
     */
    public static class MultiViewHolder extends RecyclerView.ViewHolder {
        PhotoView photoView;
        PlayerView playerView;
        ExoPlayer player;

        public MultiViewHolder(@NonNull View itemView) {
            super(itemView);
            // Both views exist in every holder; each bind switches between them by visibility
            // alone.
            photoView = itemView.findViewById(R.id.photoView);
            playerView = itemView.findViewById(R.id.playerView);
        }
    }
}
