package com.alleto.newelements;

import game.Assets;

public class WatchHowToPrompt {

    public static boolean askWatchHowTo(GameContext state, final WatchHowToCallback callback, int howManyX) {
        boolean isUnlocked = getWatchFlag(state);
        if (isUnlocked) return false;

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
            d.setShowNever(state.prefs.getBoolean("watch_later_pressed"));
            d.setListener(new Dialog2.DialogButtonListener() {

                @Override
                public void onConfirm() {
                    state.prefs.setBoolean("watch_question", true);
                    if (callback != null) {
                        callback.onAccepted3();
                    }
                }

                @Override
                public void onLater() {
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

    private static boolean getWatchFlag(GameContext z) {
        return z.skipWatchPrompt;
    }

    public static void markWatchAsked(GameContext z) {
        z.prefs.setBoolean("watch_question", true);
    }

    private static void setWatchFlag(GameContext z, boolean w) {
        z.skipWatchPrompt = w;
    }

    public interface WatchHowToCallback {
        void onAccepted3();
    }

}
