package profile.analyze.privateaccount.inanalyze.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.pixplicity.easyprefs.library.Prefs;

import eightbitlab.com.blurview.BlurView;

import java.util.List;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.connections.FollowersResponse;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.prefs.UserData;

public class FollowersAdapter extends RecyclerView.Adapter<FollowersAdapter.ViewHolder> {

    private Activity activity;
    private List<FollowersResponse.Item> followersList;

    public FollowersAdapter(List<FollowersResponse.Item> followersList, Activity activity) {
        this.followersList = followersList;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return followersList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        FollowersResponse.Item item = followersList.get(position);

        if(item.getFull_name() == null || item.getFull_name().equals("") || item.getFull_name().equals(" ")){
            holder.usernameText.setVisibility(View.GONE);
            holder.nameText.setText("@" + item.getUsername());
        } else {
            holder.nameText.setText(item.getFull_name());
            holder.usernameText.setText("@" + item.getUsername());
            holder.usernameText.setVisibility(View.VISIBLE);
        }

        Glide.with(activity)
                .load(item.getProfile_pic_url())
                .into(holder.profilePhoto);

        if(!Tools.inReview()) {
            holder.viewProfile.setOnClickListener(
                    v -> Tools.getRandomPaywall(activity)
            );
        } else {
            holder.viewProfile.setVisibility(View.GONE);
        }

        if(!Tools.isPremium()) {
            holder.viewProfile.setOnClickListener(
                    v -> Tools.getRandomPaywall(activity)
            );
        } else {
            holder.viewProfile.setVisibility(View.GONE);
        }

        boolean isPrivate = Prefs.getBoolean(UserData.isPrivate);
        if (isPrivate) {
            holder.blurView.setVisibility(View.VISIBLE);
        } else {
            holder.blurView.setVisibility(View.GONE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.item_followers, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        BlurView blurView;
        CircularImageView profilePhoto;
        TextView nameText, usernameText, viewText;
        LinearLayout viewProfile;

        public ViewHolder(View itemView) {
            super(itemView);
            blurView = itemView.findViewById(R.id.blurView);
            profilePhoto = itemView.findViewById(R.id.profilePhoto);
            nameText = itemView.findViewById(R.id.nameText);
            usernameText = itemView.findViewById(R.id.usernameText);
            viewText = itemView.findViewById(R.id.viewText);
            viewProfile = itemView.findViewById(R.id.viewProfile);
        }
    }
}
