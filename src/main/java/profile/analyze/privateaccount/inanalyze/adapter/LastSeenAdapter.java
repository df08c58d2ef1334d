/*
 * Shows last-seen entries from LastSeenModal items. Each row has time texts and three overlay
 * panels, show_premium, show_last_seen and show_rate, and bind picks which of them is visible.
 * Premium users see show_last_seen. For others, the first bind while Tools.getFirstTime is true
 * clears that flag, shows last-seen for 1300 ms, then fades in the rate panel on position 0 or the
 * premium panel elsewhere; later binds show the premium panel at once. A tap on row 0 passes the
 * item to the listener from setOnItemClickListener and, after 2700 ms, swaps the rate panel for
 * the premium panel. A tap on any other row opens a paywall.
 */
package profile.analyze.privateaccount.inanalyze.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import profile.analyze.privateaccount.inanalyze.R;
import profile.analyze.privateaccount.inanalyze.helper.Tools;
import profile.analyze.privateaccount.inanalyze.modal.LastSeenModal;

public class LastSeenAdapter extends RecyclerView.Adapter<LastSeenAdapter.ItemViewHolder> {
    private ArrayList<LastSeenModal> itemList;
    /**
     * Stays null until setOnItemClickListener is called; while it is null, taps do nothing.
     */
    private OnItemClickListener itemClickListener;
    private Activity activity;

    public LastSeenAdapter(ArrayList<LastSeenModal> itemList, Activity activity) {
        this.itemList = itemList;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        LastSeenModal item = itemList.get(position);
        // bind sets the texts and chooses which panel is visible; the three setText calls after it
        // write the same values.
        holder.bind(item);
        holder.textViewDateTime.setText(item.getDateTime());
        holder.textViewFirstPart.setText(item.getFirstPart());
        holder.textViewSecondPart.setText(item.getSecondPart());
    }

    public interface OnItemClickListener {
        void onItemClick(LastSeenModal item);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_last_seen, parent, false);
        return new ItemViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Declared as an inner class so its click listener can reach itemList, itemClickListener and
     * activity.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView textViewDateTime;
        private TextView textViewFirstPart;
        private TextView textViewSecondPart;
        private RelativeLayout show_premium;
        private RelativeLayout show_last_seen;
        private RelativeLayout show_rate;

        public ItemViewHolder(View itemView) {
            super(itemView);
            textViewDateTime = itemView.findViewById(R.id.online_time);
            textViewFirstPart = itemView.findViewById(R.id.offline_time);
            textViewSecondPart = itemView.findViewById(R.id.sure);
            show_premium = itemView.findViewById(R.id.show_premium);
            show_last_seen = itemView.findViewById(R.id.show_last_seen);
            show_rate = itemView.findViewById(R.id.show_rate);
            // Clipping to the outline keeps each panel's content inside its background's outline
            // shape.
            show_premium.setClipToOutline(true);
            show_rate.setClipToOutline(true);
            show_last_seen.setClipToOutline(true);
            itemView.setOnClickListener(v -> {
                // NO_POSITION is returned while the holder is being removed or its adapter
                // position is not yet known; such taps are ignored.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && itemClickListener != null) {
                    if (position == 0) {
                        itemClickListener.onItemClick(itemList.get(position));
                        Handler handler = new Handler(Looper.getMainLooper());
                        // The swap runs 2700 ms after the tap, on this holder's panels, whatever
                        // row the holder shows by then.
                        handler.postDelayed(() -> {
                            show_rate.setVisibility(View.GONE);
                            show_premium.setVisibility(View.VISIBLE);
                        }, 2700);
                    } else {
                        Tools.getRandomPaywall(activity);
                    }
                }
            });
        }

        public void bind(LastSeenModal item) {
            textViewDateTime.setText(item.getDateTime());
            textViewFirstPart.setText(item.getFirstPart());
            textViewSecondPart.setText(item.getSecondPart());

            if (Tools.isPremium()) {
                show_premium.setVisibility(View.GONE);
                show_last_seen.setVisibility(View.VISIBLE);
                show_rate.setVisibility(View.GONE);
            } else {
                // The flag is cleared at once, before the delayed reveal. If setFirstTime makes
                // getFirstTime return false, other rows bound later in the same pass take the
                // plain branch below.
                if (Tools.getFirstTime()) {
                    Tools.setFirstTime();
                    show_rate.setVisibility(View.GONE);
                    show_premium.setVisibility(View.GONE);
                    show_last_seen.setVisibility(View.VISIBLE);

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> {
                        show_last_seen.setVisibility(View.GONE);
                        // The position is read when the 1300 ms delay ends, not at bind time. The
                        // rate panel appears only if the holder is then at row 0.
                        if (getAdapterPosition() == 0) {
                            show_premium.setVisibility(View.GONE);
                            show_rate.setAlpha(0f);
                            show_rate.setVisibility(View.VISIBLE);
                            show_rate.animate()
                                    .alpha(1f)
                                    .setDuration(700)
                                    .start();
                        } else {
                            show_rate.setVisibility(View.GONE);
                            show_premium.setAlpha(0f);
                            show_premium.setVisibility(View.VISIBLE);
                            show_premium.animate()
                                    .alpha(1f)
                                    .setDuration(700)
                                    .start();
                        }
                    }, 1300);
                } else {
                    // The plain non-premium state shows only the premium panel.
                    show_premium.setVisibility(View.VISIBLE);
                    show_last_seen.setVisibility(View.GONE);
                    show_rate.setVisibility(View.GONE);
                }
            }
        }
    }
}
