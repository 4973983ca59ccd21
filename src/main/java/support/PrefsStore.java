/*
 * Keeps one shared instance wrapping a private SharedPreferences file and offers typed getters and
 * setters over it. The first getInstance call creates the instance from its Context. Later calls
 * return that instance and ignore their Context until reset clears it. Setters use apply, so a new
 * value is visible to getters at once while the disk write happens in the background.
 */
package support;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    private static PrefsStore instance = null;
    private String prefsName = "MYPREFS";
    private SharedPreferences prefs;

    private PrefsStore(Context pContext) {
        this.prefs = pContext.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
    }

    private static synchronized void createInstance(Context aContext) {
        if (instance == null) {
            instance = new PrefsStore(aContext);
        }
    }

    public static synchronized void reset() {
        instance = null;
    }

    /**
     * The unsynchronized null check skips locking on the common path. createInstance checks again
     * under the class lock, so two racing first calls still build just one instance.
     */
    public static PrefsStore getInstance(Context context) {
        if (instance == null) {
            createInstance(context);
        }
        return instance;
    }

    /**
     * A missing key reads as 0, so the first increment stores 1.
     */
    public void increment(String key) {
        setInt(key, getInt(key) + 1);
    }

    /**
     * Keeps at most maxStringChars characters, so "Alexander" with a limit of 4 is stored as
     * "Alex".
     */
    public void setPlayerName(String playerName, int maxStringChars) {
        String truncated = playerName;
        if (playerName.length() > maxStringChars) {
            truncated = playerName.substring(0, maxStringChars);
        }
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("playername", truncated);
        editor.apply();
    }

    public void setBoolean(String prefsKey, boolean value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean(prefsKey, value);
        editor.apply();
    }

    public void setFloat(String prefsKey, float value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putFloat(prefsKey, value);
        editor.apply();
    }

    public void setInt(String prefsKey, int value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt(prefsKey, value);
        editor.apply();
    }

    public void setLong(String prefsKey, long value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putLong(prefsKey, value);
        editor.apply();
    }

    public void setString(String prefsKey, String value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(prefsKey, value);
        editor.apply();
    }

    public boolean getBoolean(String prefsKey) {
        return this.prefs.getBoolean(prefsKey, false);
    }

    public boolean getBooleanOr(String prefsKey, boolean defaultVal) {
        return this.prefs.getBoolean(prefsKey, defaultVal);
    }

    public float getFloatOr(String prefsKey, float defaultVal) {
        return this.prefs.getFloat(prefsKey, defaultVal);
    }

    /**
     * Absent keys read as 0, here and in getLong. A key stored under a different type makes
     * SharedPreferences throw a ClassCastException.
     */
    public int getInt(String prefsKey) {
        return this.prefs.getInt(prefsKey, 0);
    }

    public int getIntOr(String prefsKey, int defaultVal) {
        return this.prefs.getInt(prefsKey, defaultVal);
    }

    public String getPlayerName() {
        return this.prefs.getString("playername", "");
    }

    public long getLong(String prefsKey) {
        return this.prefs.getLong(prefsKey, 0);
    }

    public String getStringOr(String prefsKey, String defaultVal) {
        return this.prefs.getString(prefsKey, defaultVal);
    }

    /**
     * Returns the elapsed time since a timestamp stored with setLong. A missing key counts as time
     * zero, so the result is the full current epoch time and exceeds any realistic interval.
     */
    public long millisSince(String prefsKey) {
        return System.currentTimeMillis() - this.prefs.getLong(prefsKey, 0);
    }
}
