/*
 * Shows a title-less success dialog with an image loaded from a link, a title, a description, one
 * action text, an optional play overlay and a close icon. As in the other dialog, newInstance
 * stores the texts and the overlay flag in the arguments and the listener in a field. onCreate
 * reads them back, onCreateView styles the window, and onViewCreated binds the views and click
 * handlers.
 */
package profile.analyze.privateaccount.inanalyze.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;

import profile.analyze.privateaccount.inanalyze.R;

public class SuccessDialogFragment extends DialogFragment {
    private String link;
    private String title;
    private String description;
    private String buttonText;
    private boolean videoPlayImageIcon;
    /**
     * Kept only in this field and not in the arguments, so a recreated fragment has none; the
     * click handler checks for null.
     */
    private View.OnClickListener buttonClickListener;

    /**
     * link is handed to Glide as a string, so it may be a remote URL or a local path.
     */
    public static SuccessDialogFragment newInstance(String link, String title, String description, String buttonText, boolean videoPlayImage, View.OnClickListener onClickListener) {
        SuccessDialogFragment fragment = new SuccessDialogFragment();
        Bundle args = new Bundle();
        args.putString("link", link);
        args.putString("title", title);
        args.putString("description", description);
        args.putString("buttonText", buttonText);
        args.putBoolean("videoPlayImage", videoPlayImage);
        fragment.setArguments(args);
        fragment.buttonClickListener = onClickListener;
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            link = getArguments().getString("link");
            title = getArguments().getString("title");
            description = getArguments().getString("description");
            buttonText = getArguments().getString("buttonText");
            videoPlayImageIcon = getArguments().getBoolean("videoPlayImage");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_success, container, false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView imageView = view.findViewById(R.id.downloaded_image);
        // Glide.with(this) ties the load to this fragment's lifecycle, so the request stops when
        // the fragment is destroyed; the placeholder shows until the image arrives.
        Glide.with(this)
                .load(link)
                .placeholder(R.drawable.icon_place_holder)
                .into(imageView);
        TextView titleTextView = view.findViewById(R.id.titleTextView);
        titleTextView.setText(title);
        TextView descriptionTextView = view.findViewById(R.id.descriptionTextView);
        descriptionTextView.setText(description);
        TextView buttonTextView = view.findViewById(R.id.buttonTextView);
        buttonTextView.setText(buttonText);
        // The text view itself acts as the button here; the listener runs first, then the dialog
        // closes.
        buttonTextView.setOnClickListener(v -> {
            if (buttonClickListener != null) {
                buttonClickListener.onClick(v);
            }
            dismiss();
        });
        ImageView playImageView = view.findViewById(R.id.playImage);
        // With the flag false, GONE also frees the overlay's space in the layout.
        if (videoPlayImageIcon) {
            playImageView.setVisibility(View.VISIBLE);
        } else {
            playImageView.setVisibility(View.GONE);
        }
        ImageView close = view.findViewById(R.id.close);
        // The close icon dismisses without calling the listener.
        close.setOnClickListener(v->{
            dismiss();
        });
    }
}
