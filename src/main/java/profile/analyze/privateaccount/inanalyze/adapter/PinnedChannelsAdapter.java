/*
 * Binds a list of PinnedChannelModal entries into rows showing a title, a subtitle and a circular
 * group image loaded by Glide. The list is indexed directly by adapter position and kept without
 * copying, so callers must notify the adapter after changing it.
 */
package profile.analyze.privateaccount.inanalyze.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.List;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.modal.PinnedChannelModal;

public class PinnedChannelsAdapter extends RecyclerView.Adapter<PinnedChannelsAdapter.ViewHolder> {

    /**
     * Used both to inflate rows and to start Glide requests for every row.
     */
    private Context context;
    private List<PinnedChannelModal> pinnedChannels;

    public PinnedChannelsAdapter(Context context, List<PinnedChannelModal> pinnedChannels) {
        this.context = context;
        this.pinnedChannels = pinnedChannels;
    }

    @Override
    public int getItemCount() {
        return pinnedChannels.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PinnedChannelModal modal = pinnedChannels.get(position);

        holder.title.setText(modal.getTitle());
        holder.subtitle.setText(modal.getSubtitle());
        // Each bind starts a new Glide request for this holder's image view, replacing the request
        // from its previous position. The default profile photo shows while the image loads.
        Glide.with(context).load(modal.getGroupImageUri()).placeholder(R.drawable.default_profile_photo).into(holder.groupImage);
    }

    @Override
    public PinnedChannelsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_pinned_channel, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The ids groupTitle, groupDescription and channelGroupImage are looked up once per holder in
     * item_pinned_channel.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, subtitle;
        CircularImageView groupImage;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.groupTitle);
            subtitle = itemView.findViewById(R.id.groupDescription);
            groupImage = itemView.findViewById(R.id.channelGroupImage);
        }
    }

}
