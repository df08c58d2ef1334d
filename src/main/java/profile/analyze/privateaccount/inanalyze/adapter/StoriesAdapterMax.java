/*
 * Shows story tiles in a three-column grid, built from four lists that are aligned by index. A
 * story URL of "close" or "private" marks a locked tile. For a locked tile, the thumbnail entry is
 * parsed as a drawable resource id, faded in after a random delay, and a tap opens a paywall
 * through Tools. Other tiles load their thumbnail with Glide, and a tap opens ActivityStoryViewer.
 * Every tile gets two blurred bars over the activity's content root, and whether the create date
 * is present decides which bar is shown.
 */
package profile.analyze.privateaccount.inanalyze.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import eightbitlab.com.blurview.BlurView;

import java.util.List;
import java.util.Random;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.activities.ActivityStoryViewer;
import profile.analyze.privateaccount.inanalyze.helper.Tools;

public class StoriesAdapterMax extends RecyclerView.Adapter<StoriesAdapterMax.StoryViewHolder> {

    /**
     * An Activity rather than a plain Context, because bind reads its window decor view to set up
     * the blur.
     */
    private Activity context;
    /**
     * Sets the item count; storyUrls, storyType and createDate are read at the same position, so
     * they need at least as many entries.
     */
    private List<String> thumbnailUrls;
    private List<String> storyUrls;
    private List<String> storyType;
    private List<String> createDate;

    /**
     * The parameter order puts storyType before storyUrls, unlike the field order.
     */
    public StoriesAdapterMax(Activity context, List<String> thumbnailUrls, List<String> storyType,
                             List<String> storyUrls, List<String> createDate) {
        this.context = context;
        this.thumbnailUrls = thumbnailUrls;
        this.storyType = storyType;
        this.storyUrls = storyUrls;
        this.createDate = createDate;
    }

    @Override
    public int getItemCount() {
        return thumbnailUrls.size();
    }

    @Override
    public void onBindViewHolder(StoryViewHolder holder, int position) {
        String url = thumbnailUrls.get(position);
        // A recycled holder may still wait to show the locked entry it was bound to before.
        holder.imageView.removeCallbacks(holder.reveal);
        // Exact string matches; a null story URL throws here.
        Boolean isClose = storyUrls.get(position).equals("close");
        Boolean isPrivate = storyUrls.get(position).equals("private");

        // "1" marks a video, and the type badge shows only for videos.
        boolean isImage = !storyType.get(position).equals("1");
        holder.typeImage.setVisibility(isImage ? View.GONE : View.VISIBLE);

        if (isPrivate) {
            // For locked items the thumbnail holds a drawable resource id
            int resId = Integer.parseInt(url);

            // nextInt(1050) returns 0 to 1049, so the delay ranges from 700 to 1749 ms; for
            // example, a draw of 300 gives a 1000 ms wait.
            int delay = new Random().nextInt(1050) + 700;
            holder.imageView.setImageResource(R.drawable.icon_place_holder);
            // The runnable is stored in the holder while it is posted, so the next bind can cancel
            // it. It sets alpha to 0 and then animates it to 1 over 300 ms.
            holder.imageView.postDelayed(holder.reveal = () -> {
                holder.imageView.setAlpha(0f);
                holder.imageView.setImageResource(resId);
                holder.imageView.animate().alpha(1f).setDuration(300).start();
            }, delay);

        } else if (isClose) {
            // Same delayed reveal as the private branch; the two branches differ only in which
            // marker matched.
            int resId = Integer.parseInt(url);

            int delay = new Random().nextInt(1050) + 700;
            holder.imageView.setImageResource(R.drawable.icon_place_holder);
            holder.imageView.postDelayed(holder.reveal = () -> {
                holder.imageView.setAlpha(0f);
                holder.imageView.setImageResource(resId);
                holder.imageView.animate().alpha(1f).setDuration(300).start();
            }, delay);
        } else {
            // The error drawable is the same placeholder, so a failed load still fills the tile.
            Glide.with(holder.imageView.getContext())
                    .load(url)
                    .placeholder(R.drawable.icon_place_holder)
                    .error(R.drawable.icon_place_holder)
                    .into(holder.imageView);
        }

        // The listener is replaced on every bind, so a recycled holder never keeps the action of
        // its earlier position.
        if (isClose || isPrivate) {
            holder.imageView.setOnClickListener(v -> Tools.getRandomPaywall(context));
        } else {
            // Both story kinds pass itemList, typeList and get_date; only videos also pass the
            // thumbnail.
            holder.imageView.setOnClickListener(v -> {
                Intent intent = new Intent(context, ActivityStoryViewer.class);
                if (storyType.get(position).equals("1")) {
                    intent.putExtra("thumbnail", thumbnailUrls.get(position));
                    intent.putExtra("itemList", storyUrls.get(position));
                    intent.putExtra("typeList", "video");
                    intent.putExtra("get_date", createDate.get(position));
                } else {
                    intent.putExtra("itemList", storyUrls.get(position));
                    intent.putExtra("typeList", "image");
                    intent.putExtra("get_date", createDate.get(position));
                }
                context.startActivity(intent);
            });
        }

        // The cast holds because RecyclerView item layout params extend MarginLayoutParams.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        int margin = holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.margin_medium);
        // Column by position: 0 gets only a right margin, 1 gets both, 2 gets only a left margin.
        // For example, position 7 gives 7 % 3 = 1, a middle tile.
        switch (position % 3) {
            case 0:
                params.setMargins(0, 0, margin, 0);
                break;
            case 1:
                params.setMargins(margin, 0, margin, 0);
                break;
            case 2:
                params.setMargins(margin, 0, 0, 0);
                break;
        }
        holder.itemView.setLayoutParams(params);

        // The blur samples the activity's content root and clears each frame with the window
        // background.
        View decorView = context.getWindow().getDecorView();
        ViewGroup rootView = decorView.findViewById(android.R.id.content);

        Drawable windowBackground = decorView.getBackground();
        holder.blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(6f);
        Tools.setupBlurViewWithStroke(holder.blurView, 24f, Color.WHITE,0);

        // Both bars are set up on every bind, although only one of them is made visible below.
        holder.closeView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(6f);
        Tools.setupBlurViewWithStroke(holder.closeView, 24f, Color.WHITE,0);

        // A null or blank date shows the close bar; any other date shows the age bar.
        if (createDate.get(position) != null && !createDate.get(position).trim().isEmpty()) {
            String ago = Tools.getDateAgo(createDate.get(position));
            // The relative time from getDateAgo is followed by the localized ago string.
            holder.agoText.setText(ago + " " + context.getString(R.string.ago));
            holder.blurView.setVisibility(View.VISIBLE);
            holder.closeView.setVisibility(View.GONE);
        }else{
            holder.blurView.setVisibility(View.GONE);
            holder.closeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_stories_max, parent, false);
        return new StoryViewHolder(view);
    }

    public static class StoryViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView typeImage;
        BlurView blurView;
        BlurView closeView;
        TextView agoText;
        Runnable reveal;

        StoryViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.story_image);
            typeImage = itemView.findViewById(R.id.typeImage);
            blurView = itemView.findViewById(R.id.ago_bar);
            closeView = itemView.findViewById(R.id.close_bar);
            agoText = itemView.findViewById(R.id.ago_text);
        }
    }
}
