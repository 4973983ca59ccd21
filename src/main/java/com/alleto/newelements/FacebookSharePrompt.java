/*
 * Decides whether to offer a share-on-Facebook prompt and, if so, shows a Dialog2 whose buttons
 * record the answer either in prefs or in the session flag on GameContext. askFacebookShare
 * returns true only when it shows the dialog. That needs three things: the session flag is clear,
 * neither confirm nor never was chosen earlier, and the ile_gier count is high enough.
 */
package com.alleto.newelements;

import game.Assets;

public class FacebookSharePrompt {
    public static boolean askFacebookShare(GameContext state, final FacebookCallback callback) {
        boolean skip = getShareFlag(state);
        if (skip) return false;

        // The game threshold rises from 15 to 45 once later has been pressed; e.g. with
        // share_fb_later_pressed set and ile_gier at 30, no prompt is offered and the method
        // returns false.
        boolean canAsk = !state.prefs.getBoolean("share_fb_question") && state.prefs.getInt("ile_gier") >= (state.prefs.getBoolean("share_fb_later_pressed") ? 45 : 15);
        if (canAsk) {
            Dialog2 d = new Dialog2();

            if (Assets.proVersion) {
                d.setTitle(state.activity.getString(R.string.app_name_pro));
            } else {
                d.setTitle(state.activity.getString(R.string.app_name));
            }

            d.setMessage(state.activity.getString(R.string.ask_about_fb));
            d.setImageResId(R.drawable.ask_for_facebook);
            // Whether later was pressed before is passed to setShowNever, so this option depends
            // on an earlier postponement.
            d.setShowNever(state.prefs.getBoolean("share_fb_later_pressed"));
            d.setListener(new Dialog2.DialogButtonListener() {

                @Override
                public void onConfirm() {
                    state.prefs.setBoolean("share_fb_question", true);
                    if (callback != null) {
                        callback.onAccepted();
                    }
                }

                @Override
                public void onLater() {
                    // While skipSharePrompt stays set, every call on this GameContext returns
                    // false at the first check; the stored later flag also raises the threshold
                    // for future sessions.
                    setShareFlag(state, true);
                    state.prefs.setBoolean("share_fb_later_pressed", true);
                }

                @Override
                public void onNever() {
                    state.prefs.setBoolean("share_fb_question", true);
                }
            });
            d.show(state.activity, state.activity.handler);
        }

        return canAsk;
    }

    private static boolean getShareFlag(GameContext state) {
        return state.skipSharePrompt;
    }

    private static void setShareFlag(GameContext state, boolean skip) {
        state.skipSharePrompt = skip;
    }

    public interface FacebookCallback {
        void onAccepted();
    }
}
