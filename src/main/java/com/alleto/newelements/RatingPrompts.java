/*
 * Counts played games and shows a rate-the-app Dialog2 once remote-config thresholds are met and
 * the player has neither rated nor chosen never. addGamesAndPrompt adds to ile_gier, then checks
 * the session flag, the rated pref and isRatingDue, and returns whether it showed the dialog.
 * markRated, isMaybeRated and clearMaybeRated keep a separate maybeRated pref next to rated.
 */
package com.alleto.newelements;

import game.Assets;

public class RatingPrompts {

    public static boolean isRatingDue(GameContext state) {
        // All three must hold; e.g. with the defaults 11 and 2, ile_gier 11, LAUNCHES 2 and a won
        // last game pass, while a lost last game blocks the prompt.
        return state.prefs.getInt("ile_gier") >= state.remoteConfig.getInt("forceRatingNrGames", 11)
                && state.prefs.getInt("LAUNCHES") >= state.remoteConfig.getInt("forceRatingLaunches", 2)
                && state.prefs.getBoolean("lastwon");
    }

    public static boolean addGamesAndPrompt(GameContext state, final int gamesToAdd) {
        int games = state.prefs.getInt("ile_gier");
        games = games + gamesToAdd;
        // The count is stored before the skip check, so games are counted even when no prompt can
        // show.
        state.prefs.setInt("ile_gier", games);
        if (state.skipRatingPrompt) return false;

        boolean ask = !state.prefs.getBoolean("rated") && isRatingDue(state);
        if (ask) {
            Dialog2 d = new Dialog2();

            if (Assets.proVersion) {
                d.setTitle(state.activity.getString(R.string.app_name_pro));
            } else {
                d.setTitle(state.activity.getString(R.string.app_name));
            }
            d.setMessage(state.activity.getString(R.string.please_rate));
            d.setImageResId(R.drawable.ask_for_rate);
            // Whether later was pressed before is passed to setShowNever.
            d.setShowNever(state.prefs.getBoolean("rated_later_pressed"));
            d.setListener(new Dialog2.DialogButtonListener() {
                @Override
                public void onConfirm() {
                    state.prefs.setBoolean("rated", true);
                    state.activity.openRatePage();
                }

                @Override
                public void onLater() {
                    // Later also sets skipSharePrompt, so FacebookSharePrompt returns false on
                    // this GameContext while it stays set.
                    state.skipRatingPrompt = true;
                    state.skipSharePrompt = true;
                    state.prefs.setBoolean("rated_later_pressed", true);
                }

                @Override
                public void onNever() {
                    // Never stores the same rated flag as confirm, so either answer ends the
                    // prompt for good.
                    state.prefs.setBoolean("rated", true);
                }
            });
            d.showDelayed(state.activity, state.activity.handler, 500);
        }

        return ask;
    }

    public static void markRated(GameContext state) {
        if (state == null) return;
        state.prefs.setBoolean("rated", true);
        // Sets rated as well, so marking ends the prompt just as confirm would.
        state.prefs.setBoolean("maybeRated", true);
    }

    public static boolean isMaybeRated(GameContext state) {
        return state.prefs.getBoolean("maybeRated");
    }

    public static void clearMaybeRated(GameContext state) {
        if (state == null) return;
        state.prefs.setBoolean("maybeRated", false);
    }

    public static void setLastWon(GameContext state, boolean won) {
        state.prefs.setBoolean("lastwon", won);
    }

}
