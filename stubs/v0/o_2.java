// Stand-in for the ads SDK's entry point (MobileAds) under its obfuscated name. Initialising
// reaches no service: it reports the one built-in adapter as ready, on the main thread.
package v0;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class o_2 {
    private static RequestConfiguration configuration = new RequestConfiguration(-1, -1, "");

    /** getRequestConfiguration */
    public static RequestConfiguration a() {
        return configuration;
    }

    /** setRequestConfiguration */
    public static void c(RequestConfiguration requestConfiguration) {
        configuration = requestConfiguration;
    }

    /** initialize */
    public static void b(Context context, final a1.c_2 listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.a(new a1.b_2(Collections.singletonMap("com.google.android.gms.ads.MobileAds", new a1.a_2(a1.a_2.State.READY))));
            }
        });
    }

    public static final class RequestConfiguration {
        final int childDirected;
        final int underAgeOfConsent;
        final String maxAdContentRating;

        RequestConfiguration(int childDirected, int underAgeOfConsent, String maxAdContentRating) {
            this.childDirected = childDirected;
            this.underAgeOfConsent = underAgeOfConsent;
            this.maxAdContentRating = maxAdContentRating;
        }

        /** toBuilder */
        public Builder e() {
            return new Builder(this);
        }

        public static final class Builder {
            private int childDirected;
            private int underAgeOfConsent;
            private String maxAdContentRating;

            Builder(RequestConfiguration c) {
                childDirected = c.childDirected;
                underAgeOfConsent = c.underAgeOfConsent;
                maxAdContentRating = c.maxAdContentRating;
            }

            /** setTagForChildDirectedTreatment */
            public Builder d(int tag) {
                childDirected = tag;
                return this;
            }

            /** setTagForUnderAgeOfConsent */
            public Builder c(int tag) {
                underAgeOfConsent = tag;
                return this;
            }

            /** setMaxAdContentRating */
            public Builder b(String rating) {
                maxAdContentRating = rating;
                return this;
            }

            /** build */
            public RequestConfiguration a() {
                return new RequestConfiguration(childDirected, underAgeOfConsent, maxAdContentRating);
            }
        }
    }
}
