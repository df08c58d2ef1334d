package profile.analyze.privateaccount.inanalyze.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.activities.ActivityStoryViewer;
import profile.analyze.privateaccount.inanalyze.connections.HighlightItem;

public class HighlightDetailsAdapter extends RecyclerView.Adapter<HighlightDetailsAdapter.ViewHolder> {

    private Context context;
    private List<HighlightItem> mediaItems;

    public HighlightDetailsAdapter(Context context, List<HighlightItem> mediaItems) {
        this.context = context;
        this.mediaItems = mediaItems;
    }

    @Override
    public int getItemCount() {
        return mediaItems.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(mediaItems.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_highlight_max, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private ImageView typeImage;
        private TextView typeText;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.story_image);
            typeImage = itemView.findViewById(R.id.typeImage);
        }

        public void bind(HighlightItem item) {

            Glide.with(context)
                    .load(item.getImageUrl())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .into(imageView);

            if (item.isVideo()) {
                typeImage.setVisibility(View.VISIBLE);
                typeImage.setImageResource(R.drawable.icon_play);
            } else {
                typeImage.setVisibility(View.GONE);
            }

            imageView.setOnClickListener(
                    v -> {
                        Intent sendData = new Intent(context, ActivityStoryViewer.class);
                        if (item.isVideo()) {
                            sendData.putExtra("itemList", item.getSourceUrl());
                            sendData.putExtra("typeList", "video");
                        } else {
                            sendData.putExtra("itemList", item.getSourceUrl());
                            sendData.putExtra("typeList", "image");
                        }
                        context.startActivity(sendData);
                    });
        }

    }
}
