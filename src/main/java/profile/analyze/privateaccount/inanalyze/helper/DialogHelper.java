/*
 * Keeps at most one loading dialog in two static fields: the dialog and the Context that opened
 * it. showLoadingDialog checks and replaces them, and dismissLoadingDialog always clears both, so
 * the calls are safe to repeat in any order.
 */
package profile.analyze.privateaccount.inanalyze.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import profile.analyze.privateaccount.inanalyze.R;

/**
 * One shared loading dialog (layout dialog_loading) for the whole app. Showing it again for the
 * same screen while it is up does nothing, so retries do not stack dialogs; another screen's call
 * replaces it. Dismissing it when none is up does nothing.
 */
public class DialogHelper {
    private static Dialog loading;
    private static Context owner;

    public static void showLoadingDialog(Context context) {
        // The Context is compared by identity, so only the very same screen object counts as the
        // owner.
        if (loading != null && loading.isShowing() && owner == context) {
            return;
        }
        dismissLoadingDialog();
        owner = context;
        loading = new Dialog(context);
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loading.setContentView(R.layout.dialog_loading);
        if (loading.getWindow() != null) {
            loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        loading.show();
    }

    public static void dismissLoadingDialog() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        // Both fields are cleared even when the dialog had already closed, so the next show always
        // builds a fresh dialog.
        loading = null;
        owner = null;
    }
}
