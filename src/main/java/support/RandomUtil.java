package support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;

import java.util.Random;

/**
 * Shared random source and small device helpers.
 */
public class RandomUtil {
    /**
     * One unseeded source shared by every caller.
     */
    private static final Random random = new Random();

    /** A value from 0 to bound - 1. */
    public static int nextInt(int bound) {
        // bound must be positive, or Random throws IllegalArgumentException.
        return random.nextInt(bound);
    }

    /** A value from 0 (inclusive) to 1 (exclusive). */
    public static float nextValue() {
        return random.nextFloat();
    }

    /** True when the ringer is in normal mode, so sound may start on. */
    public static boolean isSoundSupported(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Without an AudioManager, sound counts as unsupported.
        return am != null && am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public static void openAppSettings(Activity activity) {
        // Opens the system settings page of this app.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /** Opens the address in a viewer; false when nothing could open it. */
    public static boolean openUri(Context context, Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Needed when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Bytes to text that can travel in a request, and back. */
    public static String toText(byte[] data) {
        // URL_SAFE uses - and _ instead of + and /, and NO_WRAP adds no line breaks; fromText must
        // use the same flags.
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static byte[] fromText(String text) {
        return Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
