/*
 * Wraps one reusable progress dialog that shows a message line. show builds the dialog on the
 * first call and afterwards only updates the text and shows it again, while hide dismisses it.
 */
package Utlis;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvoto.apkStore.R;

public class MyProgressDialog {
    TextView msg;
    private Dialog dialog;
    private android.support.v7.app.AlertDialog.Builder builder;

    public void show(final Context context, String title) {
        if (context == null){
            return;
        }
        try {
            // The dialog is built with the first context passed in and kept for later calls, so an
            // instance belongs with one screen.
            if (dialog == null) {
                this.builder = new android.support.v7.app.AlertDialog.Builder(context);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (inflater != null) {
                    View view = inflater.inflate(R.layout.util_progress_dialog, null, false);
                    msg = view.findViewById(R.id.msg);
                    msg.setText(title);
                    this.builder.setView(view);
                }
                dialog = builder.create();
            }
            // Runs on every call, so a repeated call with a new title only changes the message of
            // the dialog already built.
            msg.setText(title);

            if (!dialog .isShowing()) {
                dialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building or showing, including a missing message view, ends here
            // as a short toast instead of an exception.
            Toast.makeText(context, "error happened when create progress", Toast.LENGTH_SHORT).show();
        }
    }

    public void hide() {
        // Nothing to hide before a show() has built the dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
