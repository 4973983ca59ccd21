// Stand-in for the ads SDK's AdMob adapter class; only its class object is used, as the key of
// the network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
