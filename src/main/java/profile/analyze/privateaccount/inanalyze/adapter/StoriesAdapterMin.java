/*
 * Shows story tiles in a two-column grid, each tile half the screen width. Every thumbnail is
 * loaded with Glide, and a tap opens ActivityStoryViewer with the story's URL, its type and its
 * date. The four lists are read by the same position. A blurred bar over the activity's content
 * root shows how long ago each story was created.
 */
package profile.analyze.privateaccount.inanalyze.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import eightbitlab.com.blurview.BlurView;

import java.util.List;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.activities.ActivityStoryViewer;
import profile.analyze.privateaccount.inanalyze.helper.Tools;

public class StoriesAdapterMin extends RecyclerView.Adapter<StoriesAdapterMin.StoryViewHolder> {

    /**
     * An Activity, because bind reads its window decor view for the blur.
     */
    private Activity context;
    /**
     * Sets the item count; the other three lists are read at the same index.
     */
    private List<String> thumbnailUrls;
    private List<String> storyUrls;
    private List<String> storyType;
    private List<String> createDate;

    public StoriesAdapterMin(Activity context, List<String> thumbnailUrls, List<String> storyType,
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
        // There is no locked-tile case here: every thumbnail entry is treated as a URL for Glide.
        String url = thumbnailUrls.get(position);

        // The error drawable reuses the placeholder, so a failed load still fills the tile.
        Glide.with(holder.imageView.getContext())
                .load(url)
                .placeholder(R.drawable.icon_place_holder)
                .error(R.drawable.icon_place_holder)
                .into(holder.imageView);

        // "1" marks a video, and only videos show the type badge.
        boolean isImage = !storyType.get(position).equals("1");
        holder.typeImage.setVisibility(isImage ? View.GONE : View.VISIBLE);

        // The listener is replaced on each bind. Video taps also send the thumbnail extra; image
        // taps send only itemList, typeList and get_date.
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

        // The width comes from the display, not from the RecyclerView: on a 1080 px wide screen
        // each tile is 540 px.
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        DisplayMetrics displayMetrics = holder.itemView.getContext().getResources().getDisplayMetrics();
        params.width = displayMetrics.widthPixels / 2; // Half the screen width
        holder.itemView.setLayoutParams(params);

        ViewGroup.MarginLayoutParams paramsMargin = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        int margin = holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.margin_medium);
        // Even positions form the left column with a right margin; odd positions get a left
        // margin. For example, position 3 gets only a left margin.
        if (position % 2 == 0) {
            paramsMargin.setMargins(0, 0, margin, 0);
        } else {
            paramsMargin.setMargins(margin, 0, 0, 0);
        }
        holder.itemView.setLayoutParams(paramsMargin);

        // The blur samples the content root and clears each frame with the window background.
        View decorView = context.getWindow().getDecorView();
        ViewGroup rootView = decorView.findViewById(android.R.id.content);

        Drawable windowBackground = decorView.getBackground();
        holder.blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(6f);
        Tools.setupBlurViewWithStroke(holder.blurView, 24f, Color.WHITE,0);

        // No null or blank check is made here; the date string goes to getDateAgo as it is.
        String ago = Tools.getDateAgo(createDate.get(position));
        holder.agoText.setText(ago + " " + context.getString(R.string.ago));
    }

    @Override
    public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_stories_min, parent, false);
        return new StoryViewHolder(view);
    }

    public static class StoryViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView typeImage;
        BlurView blurView;
        TextView agoText;

        StoryViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.story_image);
            typeImage = itemView.findViewById(R.id.typeImage);
            blurView = itemView.findViewById(R.id.ago_bar);
            agoText = itemView.findViewById(R.id.ago_text);
        }
    }
}
