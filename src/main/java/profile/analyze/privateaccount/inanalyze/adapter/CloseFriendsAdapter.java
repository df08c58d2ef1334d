package profile.analyze.privateaccount.inanalyze.adapter;

import android.app.Activity;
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

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.helper.Tools;

public class CloseFriendsAdapter extends RecyclerView.Adapter<CloseFriendsAdapter.ViewHolder> {

    private Activity activity;
    private List<String> nameList;
    private List<String> usernameList;
    private List<String> profileImageList;

    public CloseFriendsAdapter(Activity activity,List<String> nameList, List<String> usernameList, List<String> profileImageList) {
        this.activity = activity;
        this.nameList = nameList;
        this.usernameList = usernameList;
        this.profileImageList = profileImageList;
    }

    @Override
    public int getItemCount() {
        return nameList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.nameText.setText(nameList.get(position));
        holder.usernameText.setText(usernameList.get(position));

        int drawableResourceId = activity.getResources().getIdentifier(profileImageList.get(position), "drawable", activity.getPackageName());
        Glide.with(activity)
                .load(drawableResourceId)
                .into(holder.profilePhoto);

        View decorView = activity.getWindow().getDecorView();
        ViewGroup rootView = decorView.findViewById(android.R.id.content);
        Drawable windowBackground = decorView.getBackground();

        float radius = 3f;
        holder.blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(radius);

        Tools.setupBlurViewWithStrokeLight(holder.blurView, 36, -14277082, 2);
        holder.blurView.setVisibility(View.VISIBLE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.item_followers, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        BlurView blurView;
        TextView nameText, usernameText;
        ImageView  profilePhoto;

        public ViewHolder(View itemView) {
            super(itemView);
            blurView = itemView.findViewById(R.id.blurView);
            nameText = itemView.findViewById(R.id.nameText);
            usernameText = itemView.findViewById(R.id.usernameText);
            profilePhoto = itemView.findViewById(R.id.profilePhoto);
        }
    }
}
