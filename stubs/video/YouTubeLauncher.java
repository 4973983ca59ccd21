package video;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the YouTube player library's intents helper, which no registry here serves.
 * It answers that the YouTube app is not installed, so callers open videos in the browser.
 */
public class YouTubeLauncher {
    public static boolean isYouTubeInstalled(Context context) {
        return false;
    }

    public static boolean canOpenYouTubeApp(Context context) {
        return false;
    }

    public static Intent createVideoIntent(Context context, String videoId, boolean fullscreen, boolean finishOnEnd) {
        throw new IllegalStateException("YouTube app not installed");
    }

    public static Intent createAppIntent(Context context, String videoId) {
        throw new IllegalStateException("YouTube app not installed");
    }
}
