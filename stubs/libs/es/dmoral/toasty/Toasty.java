// Stand-in for the Toasty library: real android.widget.Toast messages whose kind is told apart by
// the background colour of their view (error red, success green, warning amber). Only the members
// the app calls.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Each kind builds a real toast whose view is a padded TextView on a rounded rectangle of the
 * kind's colour, with no icon, unlike Toasty, whose default messages show one.
 */
public final class Toasty {

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    private static final int ERROR_COLOR = 0xFFD32F2F;
    private static final int SUCCESS_COLOR = 0xFF388E3C;
    private static final int WARNING_COLOR = 0xFFFFA000;

    private Toasty() {
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return make(context, message, duration, ERROR_COLOR, Color.WHITE);
    }

    public static Toast error(Context context, int messageRes, int duration) {
        return error(context, context.getText(messageRes), duration);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return make(context, message, duration, SUCCESS_COLOR, Color.WHITE);
    }

    public static Toast success(Context context, int messageRes, int duration) {
        return success(context, context.getText(messageRes), duration);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return make(context, message, duration, WARNING_COLOR, Color.BLACK);
    }

    public static Toast warning(Context context, int messageRes, int duration) {
        return warning(context, context.getText(messageRes), duration);
    }

    @SuppressWarnings("deprecation")
    private static Toast make(Context context, CharSequence message, int duration, int background, int textColor) {
        Toast toast = Toast.makeText(context, message, duration);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(background);
        shape.setCornerRadius(8 * density);
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(textColor);
        view.setBackground(shape);
        int pad = (int) (12 * density);
        view.setPadding(pad, pad, pad, pad);
        toast.setView(view);
        return toast;
    }
}
