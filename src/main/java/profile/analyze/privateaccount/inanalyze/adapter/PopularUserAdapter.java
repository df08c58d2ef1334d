/*
 * Lists usernames as rows. Tapping a row shows a long, error-styled Toasty message whose text is
 * that row's username.
 */
package profile.analyze.privateaccount.inanalyze.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import es.dmoral.toasty.Toasty;

import java.util.List;

import profile.analyze.privateaccount.inanalyze.R;

public class PopularUserAdapter extends RecyclerView.Adapter<PopularUserAdapter.ViewHolder> {

    private Context context;
    private List<String> usernames;

    public PopularUserAdapter(Context context, List<String> usernames) {
        this.context = context;
        this.usernames = usernames;
    }

    @Override
    public int getItemCount() {
        return usernames.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String username = usernames.get(position);
        // Text is set on every bind, so a recycled row always shows the name for its current
        // position.
        holder.popularUsername.setText(username);

        // The listener is replaced on each bind and reads the text back from the TextView at tap
        // time, so it shows whatever name the row currently holds.
        holder.popularItem.setOnClickListener(view ->{
            Toasty.error(context, holder.popularUsername.getText(), Toast.LENGTH_LONG).show();
        });
    }

    @Override
    public PopularUserAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_popular, parent, false);
        return new ViewHolder(view);
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its enclosing adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView popularUsername;
        RelativeLayout popularItem;

        public ViewHolder(View itemView) {
            super(itemView);
            popularItem = itemView.findViewById(R.id.popular_item);
            popularUsername = itemView.findViewById(R.id.popular_username);
        }
    }

}
