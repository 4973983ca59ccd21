/*
 * Shows the privacy consent dialog and keeps consent in two places: the "privacy2" pref written by
 * the dialog's checkbox, and the static ConsentState.accepted set by OK. showPrivacyPrompt builds
 * the text on the handler's thread and passes it to showPrivacyDialog, which may skip the dialog
 * and report onAccept at once. OK reports onAccept; cancelling, or an activity that is finishing,
 * reports onDismiss. resetPrivacy clears both consent stores, so the next prompt shows again.
 */
package com.alleto.newelements;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.ConsentState;
import game.Assets;

public class PrivacyPrompt extends ConsentState {
    /**
     * With both cleared, a later call with allowSkip true shows the dialog instead of skipping.
     */
    public static void resetPrivacy(GameContext state) {
        state.prefs.setBoolean("privacy2", false);
        ConsentState.accepted = false;
    }

    /**
     * Returns true when the dialog is shown and false when it is skipped because consent is
     * already recorded.
     */
    private static boolean showPrivacyDialog(final Context context, int titleRes, String message, final String prefKey, boolean allowSkip, final PrivacyCallback callback, final GameContext state) {
        if (allowSkip) {
            // Skipping needs allowSkip; with allowSkip false the dialog shows even after consent.
            if (state.prefs.getBoolean(prefKey) || ConsentState.accepted) {
                if (callback != null) callback.onAccept();
                return false;
            }
        }

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception e) {
        }
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.privacy);

        final TextView textView = dialog.findViewById(R.id.textViewDescription);
        textView.setText(message);

        CheckBox checkBox1 = dialog.findViewById(R.id.checkBoxGame);
        // The box starts unticked on every showing, and each change writes straight to prefKey, so
        // the pref follows the box before any button is pressed.
        checkBox1.setChecked(false);
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                state.prefs.setBoolean(prefKey, isChecked);
            }
        });

        Button buttonExit = dialog.findViewById(R.id.buttonExit);
        buttonExit.setVisibility(View.GONE);

        Button buttonOK = dialog.findViewById(R.id.buttonOk);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // OK sets the static flag whether or not the box is ticked; the tick only decides
                // whether the stored pref skips future prompts.
                ConsentState.accepted = true;
                if (callback != null) {
                    callback.onAccept();
                }

                // The callback runs before the dialog is dismissed.
                dialog.dismiss();
            }
        });

        Button buttonReadAll = dialog.findViewById(R.id.buttonRead);
        buttonReadAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Opens the policy page through an ACTION_VIEW intent. Failures such as no app
                    // to handle it are swallowed, and the dialog stays open.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.developer.example/ap"));
                    context.startActivity(browserIntent);
                } catch (Exception e) {
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Not accepted, so a ticked "don't ask again" does not skip the next prompt.
                state.prefs.setBoolean(prefKey, false);
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
        dialog.show();
        return true;
    }

    public static void showPrivacyPrompt(final GameContext state, final Activity activity, Handler handler, final boolean cancellable, final boolean showOnce, final PrivacyCallback callback) {
        handler.post(new Runnable() {
            public void run() {
                // The text is the body, then the licence text in the pro build or the advert text
                // otherwise, then the about paragraph only for a prompt that is cancellable and
                // not shown once.
                String text = "" + activity.getString(R.string.priv_body);
                if (Assets.proVersion) {
                    text += activity.getString(R.string.priv_licence);
                } else {
                    text += activity.getString(R.string.priv_adv_family);
                }
                if (cancellable && !showOnce) {
                    text += activity.getString(R.string.priv_about);
                }
                // The activity can start finishing between post and run; in that case onDismiss is
                // reported and no dialog is shown.
                if (activity != null && activity.isFinishing()) {
                    if (callback != null) {
                        callback.onDismiss();
                    }
                    return;
                }
                // cancellable is passed as allowSkip, so only cancellable prompts are skipped once
                // consent exists.
                PrivacyPrompt.showPrivacyDialog(activity, R.string.priv_title, text, "privacy2", cancellable, callback, state);
            }
        });
    }

    /**
     * Clears only the in-memory flag; a stored tick in privacy2 still makes a skippable prompt
     * return at once.
     */
    public static void resetAccepted() {
        ConsentState.accepted = false;
    }

    public interface PrivacyCallback {
        void onAccept();

        void onDismiss();
    }
}
