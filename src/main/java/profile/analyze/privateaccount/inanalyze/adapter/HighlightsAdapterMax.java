/*
 * Shows highlight items as thumbnails from three parallel lists: type code, thumbnail URL and
 * source URL. Items with type 1 get a visible marker icon. A tap opens ActivityHighlightViewer
 * with that item's thumbnail, source and a "video" or "image" label. Side margins follow the
 * position modulo 3, as for items laid out three to a row.
 */
package profile.analyze.privateaccount.inanalyze.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.activities.ActivityHighlightViewer;

public class HighlightsAdapterMax extends RecyclerView.Adapter<HighlightsAdapterMax.StoryViewHolder> {
    private Activity context;
    /**
     * A code of 1 means video and any other value image. The three lists share indexes, and the
     * count comes from thumbnailList's size.
     */
    private List<Integer> typeList;
    private List<String> thumbnailList;
    private List<String> sourceList;

    public HighlightsAdapterMax(Activity context, List<Integer> typeList, List<String> thumbnailList, List<String> sourceList) {
        this.context = context;
        this.typeList = typeList;
        this.thumbnailList = thumbnailList;
        this.sourceList = sourceList;
    }

    @NonNull
    @Override
    public StoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_highlight_max, parent, false);
        return new StoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StoryViewHolder holder, @SuppressLint("RecyclerView") int position) {
        String thumbnail = thumbnailList.get(position);
        // The same placeholder is shown while loading and on a load error, so a failed thumbnail
        // still fills the cell.
        Glide.with(holder.imageView.getContext())
                .load(thumbnail)
                .placeholder(R.drawable.icon_place_holder)
                .error(R.drawable.icon_place_holder)
                .into(holder.imageView);

        if(typeList.get(position)==1){
            holder.typeImage.setVisibility(View.VISIBLE);
        }else{
            holder.typeImage.setVisibility(View.GONE);
        }

        // The "typeList" extra carries a single string label, not a list, and "itemList" carries
        // the one source URL.
        holder.imageView.setOnClickListener(v -> {
            Intent intent=new Intent(context, ActivityHighlightViewer.class);
            if(typeList.get(position)==1) {
                intent.putExtra("thumbnail",thumbnailList.get(position));
                intent.putExtra("itemList",sourceList.get(position));
                intent.putExtra("typeList","video");
            }else{
                intent.putExtra("thumbnail",thumbnailList.get(position));
                intent.putExtra("itemList",sourceList.get(position));
                intent.putExtra("typeList","image");
            }
            context.startActivity(intent);
        });

        // The cast needs the parent to supply margin-capable layout params; otherwise it throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        final int margin = holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.margin_medium);

        // Margins are set on every bind because a recycled view keeps its old ones. For example,
        // position 4 gives 4 % 3 = 1, margins on both sides; position 0 gets a right margin only
        // and position 2 a left margin only.
        switch (position % 3) {
            case 0:
                layoutParams.setMargins(0, 0, margin, 0);
                break;
            case 1:
                layoutParams.setMargins(margin, 0, margin, 0);
                break;
            case 2:
                layoutParams.setMargins(margin, 0, 0, 0);
                break;
        }

        holder.itemView.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
        return thumbnailList.size();
    }

    public static class StoryViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView typeImage;

        StoryViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.story_image);
            typeImage = itemView.findViewById(R.id.typeImage);
        }
    }
}
