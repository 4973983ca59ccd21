/*
 * Shows the slider how-to Dialog2 whenever skipSliderPrompt is clear and watch_slider_question is
 * unset, with no game count limit, and returns whether it did. Confirm and never set
 * watch_slider_question; later sets the session flag and watch_slider_later_pressed. setSliderFlag
 * is public, so other code can also set or clear the session flag.
 */
package com.alleto.newelements;

import game.Assets;

public class WatchSliderPrompt {
    public static boolean askWatchSlider(GameContext state, final WatchSliderCallback callback, int mode) {
        boolean skip = getSliderFlag(state);
        if (skip) return false;

        boolean show = !state.prefs.getBoolean("watch_slider_question");
        if (show) {
            Dialog2 d = new Dialog2();

            if (Assets.proVersion) {
                d.setTitle(state.activity.getString(R.string.app_name_pro));
            } else {
                d.setTitle(state.activity.getString(R.string.app_name));
            }

            d.setMessage(state.activity.getString(R.string.ask_about_watch_slider));
            d.setImageResId(R.drawable.how_to_play_prompt);
            // Whether later was pressed before is passed to setShowNever.
            d.setShowNever(state.prefs.getBoolean("watch_slider_later_pressed"));
            d.setListener(new Dialog2.DialogButtonListener() {

                @Override
                public void onConfirm() {
                    state.prefs.setBoolean("watch_slider_question", true);
                    if (callback != null) {
                        // The callback runs only on confirm, after the answer is stored.
                        callback.onWatchSliderAccepted();
                    }
                }

                @Override
                public void onLater() {
                    // While the flag is set, calls on this GameContext return false at the first
                    // check.
                    setSliderFlag(state, true);
                    state.prefs.setBoolean("watch_slider_later_pressed", true);
                }

                @Override
                public void onNever() {
                    state.prefs.setBoolean("watch_slider_question", true);
                }
            });
            d.show(state.activity, state.activity.handler);
        }

        return show;
    }

    private static boolean getSliderFlag(GameContext state) {
        return state.skipSliderPrompt;
    }

    public static void setSliderFlag(GameContext state, boolean skip) {
        state.skipSliderPrompt = skip;
    }

    public interface WatchSliderCallback {
        void onWatchSliderAccepted();
    }
}
