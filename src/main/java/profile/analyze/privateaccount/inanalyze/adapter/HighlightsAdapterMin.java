/*
 * Shows highlight items as thumbnails from three parallel lists, the same way as
 * HighlightsAdapterMax and with the same item layout and viewer launch. The difference is layout:
 * each item is half the screen width, and its margin side alternates by even or odd position, as
 * for two items to a row. A code of 1 in typeList marks a video, with the marker icon and the
 * "video" label; anything else is treated as an image.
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

public class HighlightsAdapterMin extends RecyclerView.Adapter<HighlightsAdapterMin.StoryViewHolder> {
    private Activity context;
    private List<Integer> typeList;
    private List<String> thumbnailList;
    private List<String> sourceList;


    public HighlightsAdapterMin(Activity context, List<Integer> typeList, List<String> thumbnailList, List<String> sourceList) {
        this.context = context;
        this.typeList = typeList;
        this.thumbnailList = thumbnailList;
        this.sourceList = sourceList;
    }

    @NonNull
    @Override
    public StoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This inflates the same item layout as HighlightsAdapterMax, so both adapters look up the
        // same view ids.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_highlight_max, parent, false);
        return new StoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StoryViewHolder holder, @SuppressLint("RecyclerView") int position) {
        String thumbnail = thumbnailList.get(position);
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

        // The "typeList" extra carries a single "video" or "image" string, and "itemList" carries
        // that item's source URL.
        holder.imageView.setOnClickListener(v -> {
            Intent intent = new Intent(context, ActivityHighlightViewer.class);
            if (typeList.get(position)==1){
                intent.putExtra("thumbnail",thumbnailList.get(position));
                intent.putExtra("itemList",sourceList.get(position));
                intent.putExtra("typeList","video");
            }else {
                intent.putExtra("thumbnail",thumbnailList.get(position));
                intent.putExtra("itemList",sourceList.get(position));
                intent.putExtra("typeList","image");
            }
            context.startActivity(intent);
        });

        // Genişlik ve margin ayarı
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // With a 1080 px wide screen, each item gets 540 px. Margins add on top of that width.
        int screenWidth = holder.itemView.getContext().getResources().getDisplayMetrics().widthPixels;
        layoutParams.width = screenWidth / 2;
        holder.itemView.setLayoutParams(layoutParams);

        // This is the same params object read again and cast, so the width set just before is
        // kept.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        int margin = holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.margin_medium);

        // Even positions, such as 0 and 2, get a right margin and sit on the left side; odd
        // positions get a left margin.
        if (position % 2 == 0) {
            marginLayoutParams.setMargins(0, 0, margin, 0); // Sağdan margin
        } else {
            marginLayoutParams.setMargins(margin, 0, 0, 0); // Soldan margin
        }

        holder.itemView.setLayoutParams(marginLayoutParams);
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
            typeImage= itemView.findViewById(R.id.typeImage);
        }
    }
}
