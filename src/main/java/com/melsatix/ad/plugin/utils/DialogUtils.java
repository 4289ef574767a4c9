/*
 * Shows a message dialog with a cancel and an OK button over one activity and forwards each button
 * to a no-argument callback. getInstance wraps the activity in a fresh helper on each call.
 * showDialog builds and shows the AlertDialog, and dismissThen adapts each DialogButtonListener so
 * that the dialog closes first and the callback runs after.
 */
package com.melsatix.ad.plugin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Two-button confirmation dialogs over an activity.
 */
public class DialogUtils {

    /**
     * A dialog button's action.
     */
    public interface DialogButtonListener {
        void onClick();
    }

    /**
     * The window every dialog from this helper is attached to, so it must still be alive when
     * showDialog is called.
     */
    private final Activity mActivity;

    private DialogUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * A helper for this activity; none is kept, so no activity outlives its screen here.
     */
    public static DialogUtils getInstance(Activity activity) {
        return new DialogUtils(activity);
    }

    /**
     * Shows the message with a cancel and an OK button. The dialog is already closed when a
     * button's listener runs, so the listener sees isShowing() false.
     *
     * @param cancelable whether Back or a tap outside may close the dialog without either button
     * @return the dialog, shown
     */
    public Dialog showDialog(String message, String cancelText, String okText,
                             DialogButtonListener cancelListener, DialogButtonListener okListener,
                             boolean cancelable) {
        // Building and showing a dialog touches views, so this must be called on the activity's UI
        // thread.
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setMessage(message)
                .setNegativeButton(cancelText, dismissThen(cancelListener))
                .setPositiveButton(okText, dismissThen(okListener))
                .setCancelable(cancelable)
                .create();
        // The dialog is shown before it is returned, so the caller gets a visible dialog it may
        // dismiss itself.
        dialog.show();
        return dialog;
    }

    /**
     * Closes the dialog before the listener runs.
     */
    private static DialogInterface.OnClickListener dismissThen(final DialogButtonListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Dismissing first means a listener that opens another dialog or finishes the
                // activity does so with this one already gone.
                dialogInterface.dismiss();
                // Listeners must not be null; a null one throws only when its button is tapped,
                // not when the dialog is built.
                listener.onClick();
            }
        };
    }
}
