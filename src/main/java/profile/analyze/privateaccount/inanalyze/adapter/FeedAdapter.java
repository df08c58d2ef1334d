package profile.analyze.privateaccount.inanalyze.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.activities.ActivityMultiView;
import profile.analyze.privateaccount.inanalyze.activities.ActivityPostView;
import profile.analyze.privateaccount.inanalyze.activities.ActivityReelsView;
import profile.analyze.privateaccount.inanalyze.connections.FeedResponse;
import profile.analyze.privateaccount.inanalyze.helper.Tools;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private static final int ITEM_TYPE_POST = 0;
    private static final int ITEM_TYPE_LOADING = 1;

    private boolean isLoadingAdded = false;

    private List<FeedResponse.Item> feedList;

    public FeedAdapter(List<FeedResponse.Item> feedList, Activity activity) {
        this.feedList = feedList;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_feed, parent, false);
            return new FeedViewHolder(view);
        }
    }

    public void addLoadingFooter() {
        isLoadingAdded = true;
        notifyItemInserted(feedList.size());
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;
        notifyItemRemoved(feedList.size());
    }

    @Override
    public int getItemCount() {
        return isLoadingAdded ? feedList.size() + 1 : feedList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return (position == feedList.size()) ? ITEM_TYPE_LOADING : ITEM_TYPE_POST;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FeedViewHolder) {
            FeedViewHolder feedHolder = (FeedViewHolder) holder;
            FeedResponse.Item item = feedList.get(position);
            // A recycled holder may still wait to show the private item it was bound to before.
            feedHolder.imageView.removeCallbacks(feedHolder.reveal);
            feedHolder.typeImage.setVisibility(View.VISIBLE);

            if (item.isIs_pinned()) {
                feedHolder.typeImage.setImageResource(R.drawable.icon_pin);
            } else {
                switch (item.getMedia_name()) {
                    case "album":
                        feedHolder.typeImage.setImageResource(R.drawable.icon_album);
                        break;
                    case "post":
                        feedHolder.typeImage.setImageResource(R.drawable.icon_image);
                        break;
                    case "reel":
                        feedHolder.typeImage.setImageResource(R.drawable.icon_video);
                        break;
                    case "private":
                        feedHolder.typeImage.setVisibility(View.GONE);
                        break;
                }
            }

            if(item.getMedia_name().equals("private")){
                // for private items the thumbnail field holds a drawable resource id
                int imageResId = Integer.parseInt(item.getThumbnail_url());
                int delay = 700 + new Random().nextInt(1050);
                feedHolder.imageView.setImageResource(R.drawable.icon_place_holder);
                feedHolder.imageView.postDelayed(feedHolder.reveal = () -> {
                    feedHolder.imageView.setAlpha(0f);
                    feedHolder.imageView.setImageResource(imageResId);
                    feedHolder.imageView.animate()
                            .alpha(1f)
                            .setDuration(300)
                            .start();
                }, delay);
            } else {
                Glide.with(activity)
                        .load(item.getThumbnail_url())
                        .placeholder(R.drawable.icon_place_holder)
                        .into(feedHolder.imageView);
            }

            feedHolder.imageView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (item.getMedia_name()) {
                                case "post": {
                                    Intent sendData =
                                            new Intent(activity, ActivityPostView.class);
                                    sendData.putExtra("photoUrl", item.getThumbnail_url());
                                    sendData.putExtra("like_count", item.getLike_count());
                                    sendData.putExtra("comment_count", item.getComment_count());
                                    if (item.getCaption() != null && item.getCaption().getText() != null) {
                                        sendData.putExtra("caption_text", item.getCaption().getText());
                                    }
                                    activity.startActivity(sendData);
                                    break;
                                }
                                case "album": {
                                    List<String> sourcesList = new ArrayList<>();
                                    List<String> typeList = new ArrayList<>();
                                    for (int i = 0; i < item.getCarousel_media().size(); i++) {
                                        if (item.getCarousel_media().get(i).isIs_video()) {
                                            sourcesList.add(item.getCarousel_media().get(i).getVideo_url());
                                            typeList.add("1");
                                        } else {
                                            sourcesList.add(
                                                    item.getCarousel_media().get(i).getThumbnail_url());
                                            typeList.add("0");
                                        }
                                    }
                                    Intent sendData = new Intent(activity, ActivityMultiView.class);
                                    sendData.putExtra("thumbnail", item.getThumbnail_url());
                                    sendData.putStringArrayListExtra(
                                            "sourcesUrls", new ArrayList<>(sourcesList));
                                    sendData.putStringArrayListExtra("isVideo", new ArrayList<>(typeList));
                                    sendData.putExtra("like_count", item.getLike_count());
                                    sendData.putExtra("comment_count", item.getComment_count());
                                    if (item.getCaption() != null && item.getCaption().getText() != null) {
                                        sendData.putExtra("caption_text", item.getCaption().getText());
                                    }
                                    activity.startActivity(sendData);
                                    break;
                                }
                                case "reel": {
                                    Intent sendData = new Intent(activity, ActivityReelsView.class);
                                    sendData.putExtra("thumbnail", item.getThumbnail_url());
                                    sendData.putExtra("videoUrl", item.getVideo_url());
                                    sendData.putExtra("source", "other");
                                    sendData.putExtra("like_count", item.getLike_count());
                                    sendData.putExtra("comment_count", item.getComment_count());
                                    sendData.putExtra("play_count", item.getPlay_count());
                                    sendData.putExtra("share_count", item.getShare_count());
                                    if (item.getCaption() != null && item.getCaption().getText() != null) {
                                        sendData.putExtra("caption_text", item.getCaption().getText());
                                    }
                                    activity.startActivity(sendData);
                                    break;
                                }
                                case "private": {
                                    Tools.getRandomPaywall(activity);
                                }
                            }
                        }
                    });
        } else if (holder instanceof LoadingViewHolder) {
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                    (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams);
        }
    }


    static class FeedViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView typeImage;
        Runnable reveal;

        public FeedViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.hikaye_image);
            typeImage = itemView.findViewById(R.id.typeImage);
        }
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLoading;
        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLoading = itemView.findViewById(R.id.item_loading);
        }
    }
}
