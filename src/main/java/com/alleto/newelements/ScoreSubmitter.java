/*
 * Posts a scores string to a score server on a background thread and reports the result through
 * ScoreCallback on that thread. Each instance runs one request at a time: a call while busy gets
 * onBusy and sends nothing.
 */
package com.alleto.newelements;

import support.HttpRequest;

import java.util.HashMap;

public class ScoreSubmitter {
    protected boolean error = false;
    private volatile boolean busy = false;

    public synchronized void submitScores(final String scores, final ScoreCallback callback, final int gameType, final int launched, GameContext state) {
        if (busy) {
            if (callback != null) callback.onBusy();
            return;
        }
        // The time is stored per game type before the request and is kept even if the request
        // fails; e.g. gameType 2 writes key getScores2.
        state.prefs.setLong("getScores" + gameType, System.currentTimeMillis());
        busy = true;

        new Thread() {
            @Override
            public void run() {
                String reply = null;
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("key", "SCORE_API_KEY");
                    params.put("scores", "" + scores);
                    params.put("gameType", "" + gameType);
                    params.put("launched", "" + launched);
                    reply = new HttpRequest("http://developer.example/games/newelements/newelementscore.php", params).fetchPost();
                } catch (Exception e) {
                    // Set only on an exception and not reset by a later success.
                    error = true;
                }
                // busy is cleared before the callbacks run, so a callback can start a new
                // submission.
                busy = false;

                // A thrown exception leaves reply null; any non-null reply, even an empty one,
                // counts as success.
                if (reply == null) {
                    if (callback != null) callback.onError();
                } else {
                    if (callback != null) callback.onSuccess(reply);
                }
            }
        }.start();
    }

    public boolean isBusy() {
        return busy;
    }

    public interface ScoreCallback {
        void onSuccess(String reply);

        void onError();

        void onBusy();
    }
}
