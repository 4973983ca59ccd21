/*
 * Sends a finished game's score to a web service and opens its result page in a browser.
 * submitScore posts the score fields as a form and returns the server's answer; openResultPage
 * takes a code, does nothing when it or the Handler is null, and otherwise posts a task that
 * builds a GET link from most of the same fields and fires an ACTION_VIEW intent. Both read the
 * version code through getVersionCode and record any exception in the shared failed flag rather
 * than throwing.
 */
package com.alleto.newelements;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import support.HttpRequest;

import java.util.HashMap;

public class ScoreReporter {

    //Set when sending the score or opening the result page fails
    protected boolean failed = false;
    /**
     * Installed package's versionCode as text; any exception, such as a missing package, yields
     * "0".
     */
    protected static String getVersionCode(Context context) {
        try {
            return "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception ignored) {
        }
        return "0";
    }

    /**
     * Posts the score fields as form data and returns the server answer, or null after setting
     * failed when the request throws.
     */
    public String submitScore(String name, long random, long timestamp, int score, String version, int mode, int maxscore, int ach, int appversion, int level, Context context) {
        String answer = null;
        try {
            // Each value goes out as a string; numbers are joined to an empty string, so a score
            // of 120 is sent as "120".
            HashMap<String, String> postData = new HashMap<>();
            postData.put("key", "API_KEY_PLACEHOLDER");
            postData.put("random", "" + random);
            postData.put("timestamp", "" + timestamp);
            postData.put("punkty", "" + score);
            postData.put("maxscore", "" + maxscore);
            postData.put("ach", "" + ach);
            postData.put("version", version);
            postData.put("shop", StoreLinks.storeName());
            postData.put("typ", "" + mode);
            postData.put("ver", "" + appversion);
            postData.put("level", "" + level);
            // Language comes from the app's R.string.lang resource, so it follows the device's
            // selected resources.
            postData.put("lang", "" + context.getString(R.string.lang));
            postData.put("verCode", "" + getVersionCode(context));
            postData.put("name", name);

            HttpRequest connection = new HttpRequest("https://scores.example/games/newelements/newelements.php", postData);
            // Any exception thrown while building or sending the request leaves answer null and
            // sets failed.
            answer = connection.fetchPost();
        } catch (Exception ignored) {
            failed = true;
        }
        return answer;
    }

    public void openResultPage(final String name, final long random, final long timestamp, final String version,
                               final String code, final int mode, final int level, Handler handler,
                               final Context context) {
        if (code == null) return;
        // Without a handler nothing is posted, so the page is not opened and failed stays
        // unchanged.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String gameURL = "https://scores.example/games/newelements/newelements.php";
                        // Values are appended as given; code ABC and level 3 give a link
                        // containing kod=ABC and ending in level=3 before the remaining fields.
                        String URL = gameURL + "?kod=" + code;
                        URL += "&random=" + random;
                        URL += "&timestamp=" + timestamp;
                        URL += "&version=" + version;
                        URL += "&name=" + name;
                        URL += "&shop=" + StoreLinks.storeName();
                        URL += "&typ=" + mode;
                        URL += "&level=" + level;
                        URL += "&verCode=" + getVersionCode(context);
                        URL += "&lang=" + context.getString(R.string.lang);
                        // The fb parameter mirrors StoreLinks.enabled as on or off.
                        if (StoreLinks.enabled) URL += "&fb=on";
                        else URL += "&fb=off";

                        intent.setData(Uri.parse(URL));
                        // A failure here, such as no app handling ACTION_VIEW, sets failed and
                        // prints the exception instead of stopping the handler's thread.
                        context.startActivity(intent);
                    } catch (Exception e) {
                        failed = true;
                        System.out.println(e);
                    }
                }
            });
        }
    }

}
