// Stand-in for androidx's NotificationCompat (and its Builder, d_2) under the obfuscated names
// the app calls. It builds a real android.app.Notification through the framework's builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public class k_2 {
    public static class d_2 {
        private final Notification.Builder builder;

        public d_2(Context context, String channelId) {
            builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        }

        /** setWhen */
        public d_2 t(long when) { builder.setWhen(when); return this; }

        /** setContentText */
        public d_2 i(CharSequence text) { builder.setContentText(text); return this; }

        /** setContentTitle */
        public d_2 j(CharSequence title) { builder.setContentTitle(title); return this; }

        /** setSmallIcon */
        public d_2 q(int icon) { builder.setSmallIcon(icon); return this; }

        /** setAutoCancel */
        public d_2 f(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }

        /** setTicker */
        public d_2 s(CharSequence ticker) { builder.setTicker(ticker); return this; }

        /** setLargeIcon */
        public d_2 n(Bitmap icon) { builder.setLargeIcon(icon); return this; }

        /** setDefaults */
        public d_2 k(int defaults) { builder.setDefaults(defaults); return this; }

        /** setContentIntent */
        public d_2 h(PendingIntent intent) { builder.setContentIntent(intent); return this; }

        /** build */
        public Notification b() { return builder.build(); }
    }
}
