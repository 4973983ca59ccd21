/*
 * Fetches a special level from a server on its own thread, decodes it with LevelCodec into
 * levelGrid and levelMarks, and keeps its bookkeeping in the SPECIALDATA shared preferences: level
 * id, best score, games, asked flag, allow settings and last fetch time. startSession marks the
 * start and starts the thread. run applies a fresh "OK" reply, or falls back to the level text
 * saved from an earlier reply. applyLevels resets the per-level counters when the id grows and
 * passes the stored OPIS text to the listener. As a Thread, an instance can be started only once;
 * a second startSession throws IllegalThreadStateException.
 */
package com.alleto.newelements;

import android.content.Context;
import android.content.SharedPreferences;

import game.ResultListener;
import support.HttpRequest;

import java.util.HashMap;

public class SpecialLevelLoader extends Thread {
    /**
     * Both arrays are set on the loader thread before the volatile loaded flag, so a true isLoaded
     * means both are in place.
     */
    public int[][] levelGrid;
    public int[][] levelMarks;
    private int bestScore;
    private int levelId;
    private boolean newLevel = false;
    private volatile boolean loaded = false;
    private ResultListener listener;
    private Context context;
    private String serverKey;

    public SpecialLevelLoader(Context context, ResultListener listener, String serverKey) {
        this.context = context;
        this.listener = listener;
        this.serverKey = serverKey;
        // Read once here; this stored id is what run sends to the server and compares new ids
        // against.
        this.levelId = getIntPref("ID", 0);
    }

    private synchronized int getIntPref(String str, int def) {
        return this.context.getSharedPreferences("SPECIALDATA", Context.MODE_PRIVATE).getInt(str, def);
    }

    private synchronized long getLongPref(String str, long def) {
        return this.context.getSharedPreferences("SPECIALDATA", Context.MODE_PRIVATE).getLong(str, def);
    }

    private void applyLevels(int[][] board, int[][] pieces, int newId) {
        this.levelGrid = board;
        this.levelMarks = pieces;
        // Only a strictly greater id counts as new; e.g. stored 7 and reply 8 clear BEST, GAMES
        // and ASKED and notify the listener, while reply 7 or 5 keeps the counters and never
        // lowers levelId.
        if (newId > levelId) {
            putIntPref("ID", newId);
            levelId = newId;
            putIntPref("BEST", 0);
            putIntPref("GAMES", 0);
            putIntPref("ASKED", 0);
            bestScore = 0;
            newLevel = true;
        }
        // Re-read from prefs, so an unchanged level keeps the best score from earlier sessions.
        bestScore = getIntPref("BEST", 0);
        loaded = true;
        if (newLevel && listener != null) {
            // The listener is called on the loader thread.
            listener.onResult(getStringPref("OPIS", ""));
        }
    }

    /**
     * Returns false only on the first call after ASKED was cleared, and marks it so later calls
     * return true.
     */
    public boolean checkAndMarkAsked() {
        if (getIntPref("ASKED", 0) > 0) {
            return true;
        }
        putIntPref("ASKED", 1);
        return false;
    }

    public boolean isAllowed() {
        // A stored ALLOW wins; when it is unset, DEF_ALLOW_VALUE decides, and any nonzero value
        // means allowed.
        return getIntPref("ALLOW", getIntPref("DEF_ALLOW_VALUE", 0)) != 0;
    }

    public boolean shouldStartSpecial() {
        if (!isAllowed()) return false;
        if (getIntPref("MYSTART", 0) == 0) return false;
        if (getIntPref("ACTIVITY", 0) > 0) return false;
        // With the default of 24 hours, more than 86400000 ms must have passed since TIME; a TIME
        // never written reads as 0, so the first check passes.
        return System.currentTimeMillis() - getLongPref("TIME", 0L) > ((long) getIntPref("dtSpecialTime", 24)) * 60 * 60 * 1000;
    }

    public synchronized String getStringPref(String str, String def) {
        return this.context.getSharedPreferences("SPECIALDATA", Context.MODE_PRIVATE).getString(str, def);
    }

    public void startSession(boolean allowOverride, int intervalHours) {
        // A different interval is stored only when allowOverride is true; otherwise the stored
        // value stays.
        if (allowOverride && getIntPref("dtSpecialTime", 24) != intervalHours) {
            putIntPref("dtSpecialTime", intervalHours);
        }

        putIntPref("MYSTART", 1);
        // MYSTART is written before the thread starts, so shouldStartSpecial sees it at once.
        start();
    }

    public void setDefaultAllow(int value) {
        if (getIntPref("DEF_ALLOW_VALUE", 0) != value) {
            putIntPref("DEF_ALLOW_VALUE", value);
        }
    }

    public synchronized void putIntPref(String str, int i) {
        SharedPreferences mSharedPref = this.context.getSharedPreferences("SPECIALDATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = mSharedPref.edit();
        edit.putInt(str, i);
        // apply writes to disk in the background, but the in-memory prefs change at once, so the
        // getters see the value right away.
        edit.apply();
    }

    public synchronized void putLongPref(String str, long l) {
        SharedPreferences mSharedPref = this.context.getSharedPreferences("SPECIALDATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = mSharedPref.edit();
        edit.putLong(str, l);
        edit.apply();
    }

    public void run() {
        String fromServer = null;
        String levelDescription = null;
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("id", "" + levelId);
            params.put("task", "get");
            params.put("lang", context.getString(R.string.lang));
            params.put("s", serverKey);
            params.put("ver", "1");

            fromServer = new HttpRequest("http://developer.example/games/newelements/special.php", params).fetchPost();
        } catch (Exception e) {
        }

        if (fromServer != null) {
            if (fromServer.startsWith("OK")) {
                // TIME is refreshed for any OK reply, even one without level text.
                putLongPref("TIME", System.currentTimeMillis());
                // A limit of 4 keeps later ";" inside the last field; e.g. "OK;8;desc;a;b" gives
                // id 8, description "desc" and level text "a;b".
                String[] parts = fromServer.split(";", 4);
                int id = 0;
                try {
                    // A missing or non-numeric id leaves 0, which never exceeds a stored id, so
                    // the counters are kept.
                    id = Integer.valueOf(parts[1]);
                } catch (Exception e) {

                }

                String description = null;
                if (parts.length >= 4) {
                    description = parts[2];
                    levelDescription = parts[3];
                }

                if (levelDescription != null) {
                    LevelCodec.LevelBuffer levels = new LevelCodec.LevelBuffer();
                    // The text is saved before decoding, so the fallback below can reload it on a
                    // later run.
                    putStringPref("LEVELDES", levelDescription);
                    putStringPref("OPIS", description);
                    levels.load(levelDescription);
                    int[][] board = LevelCodec.decode(levels.values);
                    int[][] pieces = LevelCodec.decode(levels.types);
                    applyLevels(board, pieces, id);
                    return;
                }
            }
        }

        // Also when the request failed: the level saved from the last reply loads.
        String savedDescription = getStringPref("LEVELDES", "");
        // Uses the stored levelId, so the counters stay; with no saved text, loaded stays false
        // and the listener is not called.
        if (savedDescription.length() > 0) {
            LevelCodec.LevelBuffer levels = new LevelCodec.LevelBuffer();
            levels.load(savedDescription);
            int[][] board = LevelCodec.decode(levels.values);
            int[][] pieces = LevelCodec.decode(levels.types);
            applyLevels(board, pieces, this.levelId);
        }
    }

    public void recordGame(int currentScore) {
        // GAMES grows on every call, and BEST is stored only for a strictly higher score.
        int games = getIntPref("GAMES", 0);
        putIntPref("GAMES", games + 1);
        if (currentScore > this.bestScore) {
            this.bestScore = currentScore;
            putIntPref("BEST", currentScore);
        }
    }

    public synchronized void putStringPref(String str, String s) {
        SharedPreferences mSharedPref = this.context.getSharedPreferences("SPECIALDATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = mSharedPref.edit();
        edit.putString(str, s);
        edit.apply();
    }

    public void setAllow(boolean allow) {
        putIntPref("ALLOW", allow ? 1 : 0);
    }

    public boolean hasPlayedGames() {
        return getIntPref("GAMES", 0) > 0;
    }

    public int getBestScore() {
        return bestScore;
    }

    public int getLevelId() {
        return levelId;
    }

    public String getDescription() {
        return getStringPref("OPIS", "");
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public boolean isFirstGame() {
        // True only after exactly one recordGame since GAMES was last reset.
        return getIntPref("GAMES", 0) == 1;
    }

    public void setActivity(boolean active) {
        putIntPref("ACTIVITY", active ? 1 : 0);
    }
}
