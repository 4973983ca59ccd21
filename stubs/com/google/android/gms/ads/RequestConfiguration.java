// Stand-in for the Google Mobile Ads SDK's RequestConfiguration and its Builder: the two tags for
// young users and the highest content rating.
package com.google.android.gms.ads;

public final class RequestConfiguration {
    final int childDirected;
    final int underAgeOfConsent;
    final String maxAdContentRating;

    RequestConfiguration(int childDirected, int underAgeOfConsent, String maxAdContentRating) {
        this.childDirected = childDirected;
        this.underAgeOfConsent = underAgeOfConsent;
        this.maxAdContentRating = maxAdContentRating;
    }

    public Builder toBuilder() {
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

        /**
         * Any value is kept here, whereas the SDK's builder ignores, with a warning, a tag other
         * than -1, 0 or 1, or an unknown rating.
         */
        public Builder setTagForChildDirectedTreatment(int tag) {
            childDirected = tag;
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(int tag) {
            underAgeOfConsent = tag;
            return this;
        }

        public Builder setMaxAdContentRating(String rating) {
            maxAdContentRating = rating;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(childDirected, underAgeOfConsent, maxAdContentRating);
        }
    }
}
