/*
 * Shows a title-less dialog with a Lottie animation, a title, a description, an optional action
 * button and a close icon. newInstance puts the texts and the button flag into the fragment
 * arguments and keeps the click listener in a plain field. onCreate copies the arguments back into
 * fields, onCreateView inflates the layout and styles the window, and onViewCreated binds the
 * fields to the views and wires both buttons to dismiss.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;

import profile.analyze.privateaccount.inanalyze.R;

public class CustomDialogFragment extends DialogFragment {
    private String lottieFileName;
    private String title;
    private String description;
    private String buttonText;
    private boolean isGoPremiumButtonVisible;
    /**
     * Held only in this field, not in the arguments, so a fragment the system rebuilds after
     * recreation has a null listener; the click handler checks for that.
     */
    private View.OnClickListener buttonClickListener;

    public static CustomDialogFragment newInstance(String lottieFileName, String title, String description, String buttonText,boolean isGoPremiumButtonVisible, View.OnClickListener onClickListener) {
        CustomDialogFragment fragment = new CustomDialogFragment();
        Bundle args = new Bundle();
        args.putString("lottieFileName", lottieFileName);
        args.putString("title", title);
        args.putString("description", description);
        args.putString("buttonText", buttonText);
        args.putBoolean("isGoPremiumButtonVisible",isGoPremiumButtonVisible);
        fragment.setArguments(args);
        fragment.buttonClickListener = onClickListener;
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent only when the fragment was built without newInstance; then every
        // string stays null and the button stays hidden.
        if (getArguments() != null) {
            lottieFileName = getArguments().getString("lottieFileName");
            title = getArguments().getString("title");
            description = getArguments().getString("description");
            buttonText = getArguments().getString("buttonText");
            isGoPremiumButtonVisible = getArguments().getBoolean("isGoPremiumButtonVisible");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_custom, container, false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame, and no title bar is reserved above it.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        // The view was inflated with attachToRoot false, and a dialog's container is usually null,
        // so the root gets explicit full-size params here.
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LottieAnimationView lottieAnimationView = view.findViewById(R.id.lottie);
        lottieAnimationView.setAnimation(lottieFileName);
        TextView titleTextView = view.findViewById(R.id.titleTextView);
        titleTextView.setText(title);
        TextView descriptionTextView = view.findViewById(R.id.descriptionTextView);
        descriptionTextView.setText(description);
        TextView buttonTextView = view.findViewById(R.id.buttonTextView);
        buttonTextView.setText(buttonText);
        RelativeLayout goPremiumButton = view.findViewById(R.id.goPremiumButton);
        // GONE removes the button from layout, so with the flag false the listener can never fire
        // and only the close icon ends the dialog.
        goPremiumButton.setVisibility(isGoPremiumButtonVisible ? View.VISIBLE : View.GONE);
        goPremiumButton.setOnClickListener(v -> {
            if (buttonClickListener != null) {
                buttonClickListener.onClick(v);
            }
            // Dismissal comes after the listener, so the listener runs while the dialog is still
            // showing.
            dismiss();
        });
        ImageView close = view.findViewById(R.id.close);
        // Closing skips the listener entirely.
        close.setOnClickListener( view1 -> dismiss() );
    }
}
