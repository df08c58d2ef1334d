package profile.analyze.privateaccount.inanalyze.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.modal.BioLinkModal;

public class BioLinksAdapter extends RecyclerView.Adapter<BioLinksAdapter.BioLinksViewHolder> {

    private List<BioLinkModal> bioLinks;
    private Context context;

    public BioLinksAdapter(Context context,List<BioLinkModal> bioLinks) {
        this.context = context;
        this.bioLinks = bioLinks;
    }

    @Override
    public int getItemCount() {
        return bioLinks.size();
    }

    @Override
    public void onBindViewHolder(BioLinksViewHolder holder, int position) {
        BioLinkModal bioLink = bioLinks.get(position);
        String title = bioLink.getTitle();
        if (title == null || title.isEmpty()) {
            try {
                String host = Uri.parse(bioLink.getUrl()).getHost();
                if (host != null) {
                    host = host.replaceFirst("^www\\.", "");
                    title = host.substring(0, 1).toUpperCase() + host.substring(1);
                } else {
                    title = context.getString(R.string.baglanti);
                }
            } catch (Exception e) {
                title = context.getString(R.string.baglanti);
            }
        }
        holder.titleTextView.setText(title + " :");
        holder.urlTextView.setText(bioLink.getUrl());
        holder.urlTextView.setOnClickListener(
                v -> {
                    Intent browserIntent =
                            new Intent(Intent.ACTION_VIEW, Uri.parse(bioLink.getUrl()));
                    context.startActivity(browserIntent);
                });
    }

    public static class BioLinksViewHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;
        TextView urlTextView;

        public BioLinksViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.bioLinkTitle);
            urlTextView = itemView.findViewById(R.id.bioLinkUrl);
        }
    }

    @Override
    public BioLinksViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(context)
                        .inflate(R.layout.item_bio_link, parent, false);
        return new BioLinksViewHolder(view);
    }
}
