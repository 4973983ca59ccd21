/*
 * Asks a server for the player's position for a score, then runs a timed display phase that the
 * caller advances with updatePhase. tryStart stores the listener and mode and, outside the busy,
 * cooldown and low-score cases, calls requestPosition. That call fetches on a background thread,
 * and applyServerReply then sets position and cooldown, resets the phase to 0 and notifies the
 * listener. updatePhase moves the phase through 0, 1, 2 and back to -1 on tick thresholds, and
 * stampTime sets the shared HH:mm prefix as phase 1 starts. The request thread writes busy,
 * position, phase and lastSyncTime, and the caller's thread reads them.
 */
package com.alleto.newelements;

import support.HttpRequest;
import ui.ButtonFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class PositionObserver {
    /**
     * Created on the first stampTime call and shared by every instance.
     */
    private static SimpleDateFormat timeFormat;
    /**
     * Holds the time plus a trailing space, or is empty when the ButtonFactory cannot draw it.
     */
    public static String timeStamp = "";
    private PositionCallback listener;
    private int mode;
    private long phaseStart;
    private volatile long lastSyncTime;
    private boolean pending;
    private volatile boolean busy = false;
    /**
     * Minutes that must pass after the last request before tryStart sends another. It starts from
     * remote config key positionObserverDTm (default 6) and is replaced by the third field of an
     * "o" reply.
     */
    private long cooldownMinutes = 0L;
    /**
     * -1 until a reply sets it; callbacks only fire for values of 1 or more.
     */
    public volatile int position = -1;
    /**
     * -1 means no display; 0, 1 and 2 are the steps advanced by updatePhase.
     */
    private volatile int phase = -1;
    public int phaseTicks;

    public PositionObserver(GameContext state) {
        this.cooldownMinutes = state.remoteConfig.getLong("positionObserverDTm", 6L);
    }

    private void applyServerReply(String reply) {
        try {
            // A reply needs exactly three ";" fields, e.g. "o;12;10" gives position 12 and a 10
            // minute cooldown. Any other field count returns before the phase reset and the
            // listener call.
            String[] parts = reply.split(";");
            if (parts.length != 3) {
                return;
            }
            // A three-field reply whose first field is not "o" still resets the phase to 0 and
            // notifies the listener, using the earlier position.
            if (parts[0].compareTo("o") == 0) {
                try {
                    this.position = Integer.parseInt(parts[1]);
                    this.cooldownMinutes = Integer.parseInt(parts[2]);
                } catch (Exception e) {
                    return;
                }
            }
        } catch (Exception e2) {
            return;
        }
        resetPhase(0);
        if (this.listener != null) {
            // The volatile field is read once, so the check and the callback see the same value.
            int position = this.position;
            if (position >= 1) {
                this.listener.onPositionChanged(position, this.mode);
            }
        }
    }

    private void setPhase(int newPhase, long start) {
        this.phaseTicks = 0;
        this.phaseStart = start;
        this.phase = newPhase;
    }

    public static void stampTime(ButtonFactory bf) {
        if (timeFormat == null) {
            timeFormat = new SimpleDateFormat("HH:mm");
        }
        timeStamp = timeFormat.format(Calendar.getInstance().getTime()) + " ";
        if (!bf.canDraw(timeStamp)) {
            timeStamp = "";
        }
    }

    public interface PositionCallback {
        void onPositionChanged(int position, int mode);
    }


    public synchronized void requestPosition(final int score, final int playMode) {
        // The check and set happen inside the synchronized method, so two calls cannot both start
        // a thread; the thread itself clears busy.
        if (busy) return;
        busy = true;
        new Thread() {
            public void run() {
                String reply = null;
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("s", "" + score);
                    params.put("g", "" + playMode);
                    params.put("v", "1");
                    reply = new HttpRequest("http://developer.example/games/newelements/p.php", params).fetchGet();
                } catch (Exception e) {
                }
                // A failed request leaves reply null, so only lastSyncTime and busy change, and
                // the cooldown still counts from now.
                if (reply != null) applyServerReply(reply);
                lastSyncTime = System.currentTimeMillis();
                busy = false;
            }
        }.start();
    }

    public int updatePhase(long ticks, ButtonFactory bf, int playMode) {
        // A tryStart during a request or phase sets pending, and a mode change differs from the
        // stored mode; either one cancels the display. pending stays true until tryStart next
        // reaches the request branch.
        if (pending || playMode != this.mode) {
            resetPhase(-1);
            return -1;
        } else if (this.phase < 0) {
            return -1;
        } else {
            // Counts updatePhase calls since the last setPhase.
            this.phaseTicks++;
            // resetPhase(0) stored start 0, so phase 0 compares absolute ticks. Later steps
            // measure from the tick passed to setPhase; e.g. phase 1 at 16000 becomes phase 2
            // after 19000 and ends after 24000.
            if (this.phase == 0 && ticks > 15000) {
                stampTime(bf);
                setPhase(1, ticks);
            }
            if (this.phase == 1 && elapsedSincePhase(ticks) > 3000) {
                setPhase(2, ticks);
            }
            if (this.phase == 2 && elapsedSincePhase(ticks) > 5000) {
                setPhase(-1, ticks);
            }
            return this.phase;
        }
    }

    private long elapsedSincePhase(long ticks) {
        return ticks - this.phaseStart;
    }

    private void resetPhase(int newPhase) {
        setPhase(newPhase, 0);
    }

    /**
     * A tap on a result screen's info bar repeats the last position notice, if there is one.
     */
    public void handleTap(int x, int y, PositionCallback callback) {
        if (this.position >= 1 && callback != null) {
            callback.onPositionChanged(this.position, this.mode);
        }
    }

    public void tryStart(int playMode, int score, PositionCallback callback) {
        this.listener = callback;
        this.mode = playMode;
        if (busy || this.phase >= 0) {
            this.pending = true;
        } else if (System.currentTimeMillis() - this.lastSyncTime < this.cooldownMinutes * 60 * 1000) {
            // still within the cooldown since the last server query
        } else {
            // Scores below 50 return before the phase reset, so a running display is left alone.
            if (score < 50) {
                return;
            }
            resetPhase(-1);
            // Play mode 1 clears the phase but never queries the server.
            if (playMode == 1) return;
            this.pending = false;
            requestPosition(score, playMode);
        }
    }
}
