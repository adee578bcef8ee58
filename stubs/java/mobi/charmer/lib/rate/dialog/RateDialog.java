/*
 * Stand-in for the maker's rate-dialog library (mobi.charmer.lib.rate), written for this project.
 * It shows a plain dialog: "Rate" opens the app's store page, "Feedback" calls
 * Feedback.startFeedback(), "Later" dismisses it.
 */
package mobi.charmer.lib.rate.dialog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import mobi.charmer.lib.rate.Feedback;

public class RateDialog {

    public enum Mode {
        Like
    }

    private final Context context;
    private final Feedback feedback;

    /**
     * Only Mode.Like exists, so the mode changes nothing in the stand-in.
     */
    public RateDialog(Context context, Mode mode, Feedback feedback) {
        this.context = context;
        this.feedback = feedback;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("Rate us")
                .setMessage("Do you like this app? Please give us five stars, or tell us what to improve.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStorePage();
                    }
                })
                .setNegativeButton("Feedback", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (feedback != null) {
                            feedback.startFeedback();
                        }
                    }
                })
                .setNeutralButton("Later", null)
                .show();
    }

    /** Opens the app's store page in whatever answers an https link. */
    private void openStorePage() {
        try {
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(web);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
