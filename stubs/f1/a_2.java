// Stand-in for the ads SDK's full-screen InterstitialAd under its obfuscated name. No ad service
// is reached: a load succeeds on the main thread, and showing reports the ad shown and then
// dismissed, as if the user closed it at once.
package f1;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class a_2 {
    private v0.l_2 callback;

    /** load */
    public static void a(Context context, String adUnitId, v0.f_2 request, final b_2 loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                loadCallback.b(new a_2());
            }
        });
    }

    /** setFullScreenContentCallback */
    public void b(v0.l_2 callback) {
        this.callback = callback;
    }

    /** show */
    public void d(Activity activity) {
        if (callback == null) return;
        callback.e();
        callback.b();
    }
}
