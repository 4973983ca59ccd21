/*
 * Shows a Dialog2 with the please_read_score message until the player confirms or picks never,
 * since both set read_score_question. Later sets skipScoreReadPrompt, so calls on the same
 * GameContext return false while it is set, and stores read_score_later_pressed. Unlike the share
 * and how-to prompts, no game count is checked; the return value tells whether the dialog was
 * shown.
 */
package com.alleto.newelements;

import game.Assets;

public class ScoreReadPrompt {
    public static boolean askScoreRead(GameContext state, final ScoreReadCallback callback) {
        if (state.skipScoreReadPrompt) {
            return false;
        }

        state.prefs.getInt("LAUNCHES");
        boolean ask = (!state.prefs.getBoolean("read_score_question"));
        if (ask) {
            Dialog2 d = new Dialog2();

            if (Assets.proVersion) {
                d.setTitle(state.activity.getString(R.string.app_name_pro));
            } else {
                d.setTitle(state.activity.getString(R.string.app_name));
            }

            d.setMessage(state.activity.getString(R.string.please_read_score));
            d.setImageResId(R.drawable.ask_for_scores);
            // Whether later was pressed before is passed to setShowNever.
            d.setShowNever(state.prefs.getBoolean("read_score_later_pressed"));
            d.setListener(new Dialog2.DialogButtonListener() {
                @Override
                public void onConfirm() {
                    state.prefs.setBoolean("read_score_question", true);
                    if (callback != null) {
                        // The callback runs only on confirm, after the answer is stored.
                        callback.onScoreReadAccepted();
                    }
                }

                @Override
                public void onLater() {
                    state.skipScoreReadPrompt = true;
                    state.prefs.setBoolean("read_score_later_pressed", true);
                }

                @Override
                public void onNever() {
                    state.prefs.setBoolean("read_score_question", true);
                }
            });
            d.show(state.activity, state.activity.handler);
        }

        return ask;
    }

    public interface ScoreReadCallback {
        void onScoreReadAccepted();
    }
}
