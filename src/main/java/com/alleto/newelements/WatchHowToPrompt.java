/*
 * Shows a how-to-play Dialog2 to new players. It needs skipWatchPrompt clear, watch_question unset
 * and ile_gier below 5, and returns whether the dialog was shown. Confirm and never set
 * watch_question; later sets the session flag and watch_later_pressed. markWatchAsked sets
 * watch_question directly, so the dialog stops showing without any answer.
 */
package com.alleto.newelements;

import game.Assets;

public class WatchHowToPrompt {

    public static boolean askWatchHowTo(GameContext state, final WatchHowToCallback callback, int mode) {
        boolean skip = getWatchFlag(state);
        if (skip) return false;

        // E.g. ile_gier 4 can still show the dialog but 5 cannot, so after five counted games the
        // question stops even without never.
        boolean show = (!state.prefs.getBoolean("watch_question")) && state.prefs.getInt("ile_gier") < 5;
        if (show) {
            Dialog2 d = new Dialog2();

            if (Assets.proVersion) {
                d.setTitle(state.activity.getString(R.string.app_name_pro));
            } else {
                d.setTitle(state.activity.getString(R.string.app_name));
            }

            d.setMessage(state.activity.getString(R.string.ask_about_watch));
            d.setImageResId(R.drawable.how_to_play_prompt);
            // Whether later was pressed before is passed to setShowNever.
            d.setShowNever(state.prefs.getBoolean("watch_later_pressed"));
            d.setListener(new Dialog2.DialogButtonListener() {

                @Override
                public void onConfirm() {
                    state.prefs.setBoolean("watch_question", true);
                    if (callback != null) {
                        // The callback runs only on confirm, after the answer is stored.
                        callback.onWatchHowToAccepted();
                    }
                }

                @Override
                public void onLater() {
                    // While the session flag is set, calls on this GameContext return false at the
                    // first check.
                    setWatchFlag(state, true);
                    state.prefs.setBoolean("watch_later_pressed", true);
                }

                @Override
                public void onNever() {
                    state.prefs.setBoolean("watch_question", true);
                }
            });
            d.show(state.activity, state.activity.handler);
        }

        return show;
    }

    private static boolean getWatchFlag(GameContext state) {
        return state.skipWatchPrompt;
    }

    public static void markWatchAsked(GameContext state) {
        state.prefs.setBoolean("watch_question", true);
    }

    private static void setWatchFlag(GameContext state, boolean skip) {
        state.skipWatchPrompt = skip;
    }

    public interface WatchHowToCallback {
        void onWatchHowToAccepted();
    }

}
