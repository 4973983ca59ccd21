package com.alleto.newelements;

/**
 * Stand-in for the outside sign-in service's leaderboard prompt, shown after a level. That
 * service is not rebuilt here: the prompt never shows, so the result screen goes on to its next
 * prompt.
 */
public class ScorePrompt {

    public interface Listener {
        void onShowScores();
    }

    public static boolean show(GameContext state, Listener listener) {
        return false;
    }
}
