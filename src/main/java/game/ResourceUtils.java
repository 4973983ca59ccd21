/*
 * Static helper that looks up a string resource through the given Context.
 */
package game;

import android.content.Context;

public class ResourceUtils {
  public static String getString(Context context, int resId) {
    return context.getString(resId);
  }
}
