// Stand-in for the Google Mobile Ads SDK's RequestConfiguration and its Builder: the two tags for
// young users and the highest content rating. The Builder's d and c set the two tags (which is
// which the app's calls, both with 1, don't show).
package com.google.android.gms.ads;

public final class RequestConfiguration {
    final int tagOne;
    final int tagTwo;
    final String maxAdContentRating;

    RequestConfiguration(int tagOne, int tagTwo, String maxAdContentRating) {
        this.tagOne = tagOne;
        this.tagTwo = tagTwo;
        this.maxAdContentRating = maxAdContentRating;
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    public static final class Builder {
        private int tagOne;
        private int tagTwo;
        private String maxAdContentRating;

        Builder(RequestConfiguration c) {
            tagOne = c.tagOne;
            tagTwo = c.tagTwo;
            maxAdContentRating = c.maxAdContentRating;
        }

        public Builder d(int tag) {
            tagOne = tag;
            return this;
        }

        public Builder c(int tag) {
            tagTwo = tag;
            return this;
        }

        public Builder setMaxAdContentRating(String rating) {
            maxAdContentRating = rating;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(tagOne, tagTwo, maxAdContentRating);
        }
    }
}
