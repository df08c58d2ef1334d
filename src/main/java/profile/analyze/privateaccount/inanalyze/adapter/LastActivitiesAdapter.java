/*
 * Lists recent activity entries from LastActivitiesModal items, each showing a title, a
 * description and a "new" badge on leading rows. The row kind, recognised from the title text,
 * picks a fixed icon or the model's own image. Tools.isPremium is read on every bind and decides
 * two things: whether the description shows and whether a tap opens a paywall.
 */
package profile.analyze.privateaccount.inanalyze.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.modal.LastActivitiesModal;

public class LastActivitiesAdapter extends RecyclerView.Adapter<LastActivitiesAdapter.ViewHolder>{
    List<LastActivitiesModal> itemList;
    Activity activity;
    /**
     * Overwritten on each bind, so it holds the value read for the row bound last.
     */
    boolean isPremium;

    public LastActivitiesAdapter(List<LastActivitiesModal> itemList, Activity activity) {
        this.itemList = itemList;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView item_image, item_new,item_other;
        RelativeLayout relativeLayout;
        TextView item_title,item_description;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            item_image = itemView.findViewById(R.id.item_photo);
            item_other = itemView.findViewById(R.id.other_photo);
            item_title = itemView.findViewById(R.id.item_title);
            item_description = itemView.findViewById(R.id.item_description);
            item_new = itemView.findViewById(R.id.item_new);
            relativeLayout = itemView.findViewById(R.id.item_activities);
        }
    }

    @Override
    public LastActivitiesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, so RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activities, parent, false);
        return new LastActivitiesAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LastActivitiesAdapter.ViewHolder holder, int position) {
        isPremium = Tools.isPremium();
        holder.item_title.setText(itemList.get(position).getTitle());
        holder.item_description.setText(itemList.get(position).getDescription());
        // getNewCount is the count of leading rows marked new. A value of 3 shows the badge on
        // positions 0 to 2.
        if (position<itemList.get(position).getNewCount())
            holder.item_new.setVisibility(View.VISIBLE);
        else
            holder.item_new.setVisibility(View.GONE);
        float dpDensity = activity.getResources().getDisplayMetrics().density;
        holder.item_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The row kind is recognised by comparing the title with localized strings, so getTitle
        // must come from the same resources. Matching kinds show a fixed icon in item_other and
        // hide item_image.
        if (itemList.get(position).getTitle().equals(activity.getString(R.string.has_follower)) || itemList.get(position).getTitle().equals(activity.getString(R.string.has_new))){
            holder.item_other.setVisibility(View.VISIBLE);
            holder.item_other.setImageResource(R.drawable.icon_follower);
            holder.item_image.setVisibility(View.GONE);
        }else if (itemList.get(position).getTitle().equals(activity.getString(R.string.has_comment)) || itemList.get(position).getTitle().equals(activity.getString(R.string.reply_comment))){
            holder.item_other.setVisibility(View.VISIBLE);
            holder.item_other.setImageResource(R.drawable.icon_chat);
            holder.item_image.setVisibility(View.GONE);
        } else if (itemList.get(position).getTitle().equals(activity.getString(R.string.tagged_someone))) {
            holder.item_other.setVisibility(View.VISIBLE);
            holder.item_other.setImageResource(R.drawable.icon_mention);
            holder.item_image.setVisibility(View.GONE);
        } else {
            // Rows of any other kind show their own image resource in item_image and hide the
            // fixed icon.
            holder.item_image.setImageResource(itemList.get(position).getImageResource());
            holder.item_image.setVisibility(View.VISIBLE);
            holder.item_other.setVisibility(View.GONE);

        }
        // Each branch sets both the listener and the visibility, so a recycled row never keeps the
        // other state. Non-premium rows show the description and open a paywall on tap. Premium
        // rows hide the description and drop the listener.
        if (!isPremium){
            holder.relativeLayout.setOnClickListener(v -> Tools.getRandomPaywall(activity));
            holder.item_description.setVisibility(View.VISIBLE);
        }else{
            holder.relativeLayout.setOnClickListener(null);
            holder.item_description.setVisibility(View.GONE);
        }

    }
}
