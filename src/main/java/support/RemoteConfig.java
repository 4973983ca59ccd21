/*
 * Holds a key=value text block downloaded from a server, caches it in PrefsStore and answers typed
 * lookups from it with caller-supplied defaults. The constructor loads the cached block. When the
 * refresh interval has passed, or debug is on, it starts a background thread whose run posts the
 * request and stores a complete response. run then flags the new data as fresh, and the next
 * lookup reloads it from PrefsStore, so values can change between calls once a download lands.
 */
package support;

import android.text.format.DateUtils;

import java.util.HashMap;

public class RemoteConfig implements Runnable {
    private String appId;
    private String cachedData;
    private boolean debug;
    private boolean fresh = false;
    private int launchId;
    private PrefsStore prefs;

    public RemoteConfig(String appId, PrefsStore prefs, int launchId, boolean debug) {
        this.debug = debug;
        this.appId = appId;
        this.prefs = prefs;
        this.launchId = launchId;
        this.cachedData = prefs.getStringOr("MyRemotePreferences13Data", "");
        if (debug) {
            StringBuilder sb = new StringBuilder();
            sb.append("remPrefs:\n");
            sb.append(this.cachedData);
            System.out.println(sb.toString());
        }
        // The refresh interval in days is itself read from the cached block under remotePrefsDTd,
        // defaulting to 5. On first launch no timestamp exists, so millisSince is huge and a
        // download starts.
        long prefsDays = getLong("remotePrefsDTd", 5);
        if (prefs.millisSince("MyRemotePreferences13") > prefsDays * DateUtils.DAY_IN_MILLIS || debug) {
            if (debug) {
                System.out.println("force remote downloads");
            }
            startDownload();
        }
    }

    private void startDownload() {
        // Stores the attempt time pushed back by a fixed offset. If this download fails, the next
        // launch retries once the interval minus that offset has passed. A successful run
        // overwrites the value with the real time.
        this.prefs.setLong("MyRemotePreferences13", System.currentTimeMillis() - 259200000);
        new Thread(this).start();
    }

    public synchronized String lookup(String key) {
        if (this.fresh) {
            this.fresh = false;
            this.cachedData = this.prefs.getStringOr("MyRemotePreferences13Data", "");
            if (this.debug) {
                System.out.println(this.cachedData);
            }
        }
        if (this.cachedData != null) {
            String[] lines = this.cachedData.split("\\r?\\n");
            if (lines != null) {
                for (String line : lines) {
                    // Only lines with exactly one = and a nonempty value match: "speed=3" gives
                    // "3" for key speed. Lines such as "a=b=c" and "k=" are skipped, as are the
                    // !OK and !END markers.
                    String[] parts = line.split("=");
                    if (parts != null && parts.length == 2 && parts[0].compareTo(key) == 0) {
                        return parts[1];
                    }
                }
            }
        }
        return null;
    }

    /**
     * A missing key, or text that does not parse as an int, gives defaultValue.
     */
    public int getInt(String key, int defaultValue) {
        String value = lookup(key);
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    public long getLong(String key, long defaultValue) {
        String value = lookup(key);
        if (value != null) {
            try {
                return Long.parseLong(value);
            } catch (Exception e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    @Override
    public void run() {
        String response = null;
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("key", "YOUR_PREFS_KEY");
            params.put("app", this.appId);
            StringBuilder sb = new StringBuilder();
            sb.append("");
            sb.append(this.launchId);
            params.put("launchId", sb.toString());
            response = new HttpRequest("https://prefs.example/misc/prefs.php", params).fetchPost();
        } catch (Exception e) {
        }
        if (this.debug) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("downloaded:");
            sb2.append(response);
            System.out.println(sb2.toString());
        }
        if (response != null) {
            String trimmed = response.trim();
            String[] lines = trimmed.split("\\r?\\n");
            // a complete response starts with "!OK" and ends with "!END"
            if (lines != null && lines.length > 1 && lines[0].compareTo("!OK") == 0 && lines[lines.length - 1].compareTo("!END") == 0) {
                this.prefs.setLong("MyRemotePreferences13", System.currentTimeMillis());
                this.prefs.setString("MyRemotePreferences13Data", trimmed);
                this.fresh = true;
            }
        }
    }

    /**
     * Stored as an int: 0 is false and any other integer is true, while non-numeric text yields
     * defaultValue.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return getInt(key, defaultValue ? 1 : 0) != 0;
    }

    public String getString(String key, String defaultValue) {
        String ret = lookup(key);
        return ret != null ? ret : defaultValue;
    }
}
