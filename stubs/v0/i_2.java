// Stand-in for the ads SDK's banner view (AdView) under its obfuscated name. No ad service is
// reached: a load reports success to the listener on the main thread, and the view shows a plain
// grey bar of the ad size.
package v0;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class i_2 extends View {
    private String adUnitId;
    private g_2 adSize;
    private c_2 listener;
    private boolean destroyed;

    public i_2(Context context) {
        super(context);
        setBackgroundColor(0xFF444444);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(g_2 adSize) {
        this.adSize = adSize;
    }

    public g_2 getAdSize() {
        return adSize;
    }

    public void setAdListener(c_2 listener) {
        this.listener = listener;
    }

    /** destroy */
    public void a() {
        destroyed = true;
    }

    /** loadAd: reports a loaded ad, as the SDK does, on the main thread. */
    public void b(f_2 request) {
        if (adUnitId == null || adSize == null) throw new IllegalStateException("ad unit id and size must be set before loadAd");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!destroyed && listener != null) listener.k();
            }
        });
    }

    /** pause */
    public void c() {
    }

    /** resume */
    public void d() {
    }
}
