/*
 * Binds one row per highlight from five parallel lists and, on a tap, fetches that highlight's
 * items and opens a details screen. onBindViewHolder picks the cover and count display from the
 * reel type string. "PREMIUM" rows show a placeholder, then fade in a drawable resource after a
 * random delay. "DEFAULT" and other rows load the cover URL with Glide. Tapping a "DEFAULT" row
 * whose count is not "0" shows the loading dialog and calls getHighlightDetailsData; its callback
 * either retries through handleApiError or hands the data to openHighlightDetails, and both end by
 * closing the dialog. Other rows open a paywall, and the retry counter is shared by every row of
 * one adapter.
 */
package profile.analyze.privateaccount.inanalyze.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.activities.ActivityHighlightDetails;
import profile.analyze.privateaccount.inanalyze.connections.HighlightDetailsResponse;
import profile.analyze.privateaccount.inanalyze.connections.InstagramApiManager;
import profile.analyze.privateaccount.inanalyze.helper.DialogHelper;
import profile.analyze.privateaccount.inanalyze.helper.Tools;

public class HighlightListAdapter extends RecyclerView.Adapter<HighlightListAdapter.HighlightViewHolder> {
    /**
     * The lists are parallel: index i in each describes the same highlight. getItemCount uses
     * highlightId's size, so the other lists must be at least that long or binding throws
     * IndexOutOfBoundsException.
     */
    private List<String> highlightReelType, highlightId, highlightTitle,highlightCoverImage, highlightMediaCount;
    private AppCompatActivity appCompatActivity;
    /**
     * Bound to the main looper, so delayed retries run on the UI thread, where the dialog and
     * toast calls in handleApiError must run.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One counter for the whole adapter, not per highlight, and only handleApiError changes it, by
     * incrementing it.
     */
    private int retryCount = 0;
    private final int MAX_RETRIES = 3;


    public HighlightListAdapter(AppCompatActivity appCompatActivity
            ,List<String> highlightId, List<String> highlightTitle, List<String> highlightCoverImage, List<String> highlightMediaCount
            ,List<String> highlightReelType) {
        this.appCompatActivity = appCompatActivity;
        this.highlightId = highlightId;
        this.highlightTitle = highlightTitle;
        this.highlightCoverImage = highlightCoverImage;
        this.highlightMediaCount = highlightMediaCount;
        this.highlightReelType = highlightReelType;

    }

    @NonNull
    @Override
    public HighlightViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(appCompatActivity).inflate(R.layout.item_highlight_list, parent, false);
        return new HighlightViewHolder(view);
    }

    /**
     * Each call builds a new API manager; retries pass the same id back in, so every retry repeats
     * the same request.
     */
    private void getHighlightDetailsData(String id) {
        InstagramApiManager instagramApiManager = new InstagramApiManager();
        instagramApiManager.fetchHighlightsDetails(appCompatActivity,id, new InstagramApiManager.HighlightDetailsApiCallback() {

            @Override
            public void onError(String errorMessage) {
                handleApiError(errorMessage, id); // Hata durumunu işle
            }

            @Override
            public void onSuccess(HighlightDetailsResponse highlights) {
                openHighlightDetails(highlights.getData()); // Başarılı sonuç durumunu işle
            }

        });
    }

    // API'den dönen hata durumlarına göre aksiyon al
    private void handleApiError(String message, String id) {
        // Backoff is 2^retryCount seconds: the first three errors wait 2000, 4000 and 8000 ms
        // before retrying. The fourth error closes the dialog and shows a connection toast
        // instead.
        if (retryCount < MAX_RETRIES) {
            retryCount++;
            int delay = (int) Math.pow(2, retryCount) * 1000; // Exponential backoff
            handler.postDelayed(() -> getHighlightDetailsData(id), delay);
        } else {
            DialogHelper.dismissLoadingDialog();
            Toasty.error(appCompatActivity,appCompatActivity.getString(R.string.baglanti_saglanamadi), Toast.LENGTH_LONG).show();
        }
    }

    // Opens ActivityHighlightDetails with the items; an answer without data shows the error dialog
    private void openHighlightDetails(HighlightDetailsResponse.Data highlightData) {
        // A null data object or null item list counts as a failed answer: the error dialog is
        // shown, not the details screen.
        if (highlightData != null && highlightData.getItems() != null) {
            ArrayList<Integer> typeList = new ArrayList<>();
            ArrayList<String> thumbnailList = new ArrayList<>();
            ArrayList<String> itemList = new ArrayList<>();
            List<HighlightDetailsResponse.Item> justItems = highlightData.getItems();
            if (justItems != null && !justItems.isEmpty()) {
                for (HighlightDetailsResponse.Item item : justItems) {
                    boolean isVideo = item.isIs_video();
                    String thumbnail = item.getThumbnail_url();
                    // Videos use the video URL. Images use the first image version's URL, or ""
                    // when there is none, so all three lists stay the same length and keep their
                    // indexes aligned.
                    String url = isVideo ? item.getVideo_url() : item.getImage_versions() != null && item.getImage_versions().getItems() != null && !item.getImage_versions().getItems().isEmpty()
                            ? item.getImage_versions().getItems().get(0).getUrl() : "";
                    // Type codes are 1 for video and 0 for image; the details adapters test for 1
                    // to show the video marker.
                    if (isVideo) {
                        typeList.add(1);
                    }else {
                        typeList.add(0);
                    }
                    thumbnailList.add(thumbnail);
                    itemList.add(url);
                }
                Intent intent = new Intent(appCompatActivity, ActivityHighlightDetails.class);
                intent.putIntegerArrayListExtra("typeList", typeList);
                intent.putStringArrayListExtra("thumbnailList", thumbnailList);
                intent.putStringArrayListExtra("sourceList", itemList);
                // The loading dialog opened on tap is closed on every branch of this method, so no
                // outcome leaves it on screen.
                DialogHelper.dismissLoadingDialog();
                appCompatActivity.startActivity(intent);
            } else {
                // An empty item list only closes the dialog, with no message and no navigation.
                DialogHelper.dismissLoadingDialog();
            }
        } else {
            DialogHelper.dismissLoadingDialog();
            Tools.showDialogError(appCompatActivity);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull HighlightListAdapter.HighlightViewHolder holder, int position) {
        // The row width is reset to match the parent on every bind, whatever the inflated layout
        // set.
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        holder.itemView.setLayoutParams(layoutParams);
        holder.highlightTitle.setText(highlightTitle.get(position));
        holder.mediaCount.setVisibility(View.VISIBLE);
        // A recycled holder may still wait to show the premium cover it was bound to before.
        holder.coverImage.removeCallbacks(holder.reveal);

        // For PREMIUM rows, highlightCoverImage holds a drawable resource id written as a decimal
        // string; parseInt throws NumberFormatException if it holds anything else, such as a URL.
        if (highlightReelType.get(position).equals("PREMIUM")){
            int img = Integer.parseInt(highlightCoverImage.get(position));
            Random delayRandom = new Random();
            // nextInt(1050) returns 0 to 1049, so the reveal waits 700 to 1749 ms.
            int delay = delayRandom.nextInt(1050) + 700;
            holder.coverImage.setImageResource(R.drawable.icon_place_holder);
            // The runnable is kept in holder.reveal so the next bind of this holder can cancel it.
            // The cover starts at alpha 0 and fades to full over 300 ms.
            holder.coverImage.postDelayed(holder.reveal = () -> {
                holder.coverImage.setAlpha(0f);
                holder.coverImage.setImageResource(img);
                holder.coverImage.animate()
                        .alpha(1f)
                        .setDuration(300)
                        .start();
            }, delay);
            holder.mediaCount.setText(highlightMediaCount.get(position) + " " +appCompatActivity.getString(R.string.items));
        }else if (highlightReelType.get(position).equals("DEFAULT")){
            holder.mediaCount.setText(highlightMediaCount.get(position) + " " +appCompatActivity.getString(R.string.items));
            Glide.with(appCompatActivity).load(highlightCoverImage.get(position)).placeholder(R.drawable.default_profile_photo).into(holder.coverImage);
        }else {
            // Types other than PREMIUM and DEFAULT hide the count with INVISIBLE, which keeps its
            // space in the layout.
            holder.mediaCount.setVisibility(View.INVISIBLE);
            Glide.with(appCompatActivity).load(highlightCoverImage.get(position)).placeholder(R.drawable.default_profile_photo).into(holder.coverImage);
        }

        // The lambda captures the position given at bind time and reads the lists again when
        // tapped.
        holder.itemView.setOnClickListener(v -> {
            if (highlightReelType.get(position).equals("DEFAULT")){
                if (!highlightMediaCount.get(position).equals("0")){
                    DialogHelper.showLoadingDialog(appCompatActivity);
                    // Every run of non-digits is removed, so "highlight:123" becomes "123" before
                    // the request.
                    String numericHighlightId = highlightId.get(position).replaceAll("\\D+", "");
                    getHighlightDetailsData(numericHighlightId);
                }else {
                    Toasty.warning(appCompatActivity, appCompatActivity.getString(R.string.dont_have_highlights), Toast.LENGTH_SHORT).show();
                }
            }else {
                // Every type other than DEFAULT, PREMIUM included, opens a paywall instead of
                // loading details.
                Tools.getRandomPaywall(appCompatActivity);
            }
        });
    }

    @Override
    public int getItemCount() {
        return highlightId.size();
    }
    /**
     * reveal holds the pending PREMIUM cover runnable for this holder. It is null until the first
     * PREMIUM bind.
     */
    public static class HighlightViewHolder extends RecyclerView.ViewHolder  {
        CircularImageView coverImage;
        TextView mediaCount, highlightTitle;
        Runnable reveal;
        public HighlightViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.highlightImage);
            highlightTitle = itemView.findViewById(R.id.highlightText);
            mediaCount = itemView.findViewById(R.id.highlightMediaCount);
        }

    }
}
