package social;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the outside social sign-in service: posting the game to a social network, sending
 * a score to its leaderboard and opening the leaderboards. That service is not rebuilt here, so
 * the calls do nothing; the menus and result screens that call them run unchanged.
 */
public class FacebookHelper {

    public static void share(Activity activity, Handler handler) {
    }

    public static void showScores(Activity activity, Handler handler) {
    }

    public static void submitScore(Activity activity, int level, int score) {
    }
}
