/*
 * Manages one shared modal loading dialog through a static field: showLoadingDialog opens it and
 * cancelLoading closes it.
 */
package com.milevia.other;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.milevia.fooddoor.R;

public class ProgressUtils {
    private static Dialog progressDialog;

    public static void showLoadingDialog(Context context) {
        // A new dialog is built only when none is showing, so repeated calls never stack dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new Dialog(context);
            // A transparent window background leaves only the progress_dialog layout visible.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Must run before setContentView, because Android rejects window features requested
            // after content is added.
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.progress_dialog);
            // The Back key and outside touches cannot close it; only cancelLoading does.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    public static void cancelLoading() {
        // Does nothing when no dialog exists or the dialog is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
