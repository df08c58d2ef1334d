/*
 * Supplies four fixed paywall pages to a ViewPager, each an image and a title taken by page index
 * from two parallel arrays. instantiateItem inflates the page, adds it to the container and
 * returns the view itself as the page key. Because of that, isViewFromObject compares by identity,
 * and destroyItem removes that same view.
 */
package profile.analyze.privateaccount.inanalyze.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import profile.analyze.privateaccount.inanalyze.R;

public class ViewAdapter extends PagerAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * getCount is taken from this array, so titles must have at least as many entries, in the same
     * order.
     */
    private Integer[] images = {
            R.drawable.icon_paywall_one,
            R.drawable.icon_paywall_two,
            R.drawable.icon_paywall_three,
            R.drawable.icon_paywall_four
    };
    private ArrayList<Integer> titles = new ArrayList<>(Arrays.asList(
            R.string.paywall_title1,
            R.string.paywall_title2,
            R.string.paywall_title3,
            R.string.paywall_title4
    ));

    public ViewAdapter(Context context){
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflater is fetched again for each page, from the context given to the constructor.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the view gets its layout params only when it is added to
        // the container.
        View view = layoutInflater.inflate(R.layout.item_viewpager, null);
        ImageView imageView = view.findViewById(R.id.item_image);

        TextView title = view.findViewById(R.id.itemTitle);
        title.setText(titles.get(position));

        imageView.setImageResource(images[position]);

        // Index 0 only sets child order in the container; the ViewPager places each page by its
        // position.
        container.addView(view,0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view itself as the key object.
        return view == object;
    }

}
