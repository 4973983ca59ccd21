/*
 * Base class for the ad controllers, holding static settings and timing used by every subclass,
 * AdMob SDK setup, building of request extras, and temporary muting of the music stream around
 * full-screen ads. initialize stores the global switches and the request configuration, then posts
 * the caller's callback on the handler when the SDK reports completion. Subclasses call isReady
 * before loading, applyAdRequestExtras for each request, and checkMuteState, applyMute and
 * restoreMute in that order around a show. Static fields are shared across all instances, while
 * disabled, debugLogs, activity, handler and the mute flags belong to each instance.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.google.ads.mediation.admob.AdMobAdapter;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class BaseAdController {


    //constantSettings
    private static String maxAdContentRating = "G";
    private static String[] testDeviceHashes = {"97180567C8EA1372B309BB1DEB703B82", "B68AA65D95851AD590057FC335838D1E", "E8B1DF2BBF04D43AE608253243CA082D", "92143B424499328160794C0D86971D39", "62E0D8FDE81C7AC29A804B1F83EDB1ED", "B187FB7833603A2D5F88BE8388512B9A", "43EA19A0105384EB569591F1DF3A6EB3", "FB85492392480420863888883BE4FB8B", "4F49FE3B6F442E478986D0FEC9D5C476", "3F9952DF9649A4EDBB4FF71BE37661D8", "97C2CC58C488E71825D1BF782B569235", "E256A6279EB7059E9A36677249C76CCE", "A211EF7FD6AFA9884D21285BA8F9500A", "104A740D79A6415D5B4083B7C87EEABF", "98D642A6C1BF653EA9171AF1C353DB59", "53AB99C46A0B228F77A459BB386F5050", "51A2284309AFA423FDB8AD0406FC3A00", "647AB5DBA8452E11CCE4E510F1270E7D", "8D6D4926AB65A8E5755C45F1D916D7CF", "8E19E4AA4B88FD75048F4C4C2FE26FC2", "941A50C105EE352D745E7CEFD4D411C6", "2D6A95D9FA804CC1F8896EA83F72EF03", "629B71884C5BEB4F637ADD900D04D052", "8B67EE2FBC33D1B4D503CD079912E040", "765A7116FED7980C625E3B9224C96F10"};

    public static boolean sdkConfigured = false;
    /**
     * isReady needs both this and sdkConfigured to be true; resetState clears both.
     */
    public static boolean sdkReady = false;
    /**
     * When false, every request built through applyAdRequestExtras carries the non-personalized
     * flag "npa".
     */
    public static boolean personalizedAds = false;

    //Audio
    protected boolean isMuted = false;
    /**
     * While true, applyMute and restoreMute do nothing; it starts true and only checkMuteState
     * sets it false, when the stream was not already muted.
     */
    protected boolean ignoreChangeMute = true;

    //GlobalVars

    protected static boolean adsEnabled = true;
    protected static boolean mediationEnabled = true;
    protected static boolean designedForFamilies = true;
    /**
     * Static, so the global cooldown counts from the last ad of any type shown by any controller.
     */
    protected static long lastAdShownTime = 0;

    //LocalVars
    protected boolean disabled;
    protected boolean debugLogs;

    //Basics
    protected Activity activity;
    protected Handler handler;

    /**
     * Sets the request configuration before MobileAds.initialize, so the child-directed, under-age
     * and content-rating tags apply to every request; the callback is posted only after
     * initialization completes.
     */
    public static void initialize(final Context context, boolean enabled, boolean enableMediation, boolean isDesignedForFamilies, Handler handler, final Runnable callback) {
        adsEnabled = enabled;
        mediationEnabled = enableMediation;
        designedForFamilies = isDesignedForFamilies;
        List<String> testDeviceIds = Arrays.asList(testDeviceHashes);
        MobileAds.setRequestConfiguration(
                MobileAds.getRequestConfiguration()
                        .toBuilder()
                        .setTagForChildDirectedTreatment(1)
                        .setTagForUnderAgeOfConsent(1)
                        .setMaxAdContentRating(maxAdContentRating)
                        .build());
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> map = initializationStatus.getAdapterStatusMap();
                for (Map.Entry<String, AdapterStatus> entry : map.entrySet()) {
                    String adapterClass = entry.getKey();
                    AdapterStatus status = entry.getValue();
                    if (status.getInitializationState().toString().compareTo("READY") == 0) {
                    }
                }
                // Posting runs the callback on the given handler's thread.
                handler.post(callback);
            }
        });
    }

    private static void resetFlags() {
        sdkConfigured = false;
        sdkReady = false;
    }

    /**
     * API 23 and newer mute by volume adjustment, while older versions use setStreamMute; failures
     * are only logged.
     */
    protected void muteSound() {

        if (debugLogs) System.out.println("trying to Mute Sound");
        try {


            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (Build.VERSION.SDK_INT >= 23) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
            } else {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }


        } catch (Exception e) {
            if (debugLogs) System.out.println("trying to Mute Sound:" + e);
        }

    }

    protected void unmuteSound() {
        if (debugLogs) System.out.println("trying to unMute Sound");
        try {

            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (Build.VERSION.SDK_INT >= 23) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
            } else {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }


        } catch (Exception e) {
            if (debugLogs) System.out.println("trying to unMute Sound:" + e);
        }

    }


    /**
     * Collects AdMob network extras in one Bundle and attaches it only if something was added.
     * Example: personalizedAds false and families true give npa "1", is_designed_for_families true
     * and max_ad_content_rating "G".
     */
    protected AdRequest.Builder applyAdRequestExtras(AdRequest.Builder builder, boolean isDesignedForFamilies) {
        Bundle extras = new Bundle();
        boolean extrasAdded = false;
        if (!BaseAdController.personalizedAds) {
            extrasAdded = true;
            extras.putString("npa", "1");
            if (debugLogs) System.out.println("Adding npa info to admob");
        }
        if (isDesignedForFamilies) {
            extrasAdded = true;
            extras.putBoolean("is_designed_for_families", true);
            if (debugLogs) System.out.println("designed for families: true");
        }
        if (maxAdContentRating != null) {
            extras.putString("max_ad_content_rating", maxAdContentRating);
            extrasAdded = true;
        }
        if (extrasAdded) {
            builder = builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            if (debugLogs) System.out.println("Something added to the adrequest!");
        }
        return builder;
    }

    /**
     * Mutes the music stream only when checkMuteState enabled handling and the stream was not
     * muted before the ad.
     */
    protected void applyMute() {
        if(ignoreChangeMute)return;
        if (!isMuted) {
            muteSound();
        }
    }

    protected void restoreMute() {
        if(ignoreChangeMute)return;
        if (!isMuted) {

            unmuteSound();
        }
        // Set so that a second restore, for example from both the dismiss and close callbacks,
        // does not unmute again.
        ignoreChangeMute = true;
    }

    /**
     * Handling is enabled only when muteEnabled is false and unmuteEnabled is true; any other pair
     * turns it off.
     */
    protected void checkMuteState(boolean muteEnabled, boolean unmuteEnabled) {
        if (muteEnabled || !unmuteEnabled) {
            ignoreChangeMute = true;
            return;
        }
        try {

            AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            Method isStreamMute;
            // isStreamMute is looked up by reflection, and any failure in the lookup or the call
            // leaves handling off.
            isStreamMute = AudioManager.class.getMethod("isStreamMute", int.class);
            isMuted = (Boolean) isStreamMute.invoke(am, AudioManager.STREAM_MUSIC);
            ignoreChangeMute = false;
            if (debugLogs) System.out.println("ignoreChangeMute:" + ignoreChangeMute + " isMuted:" + isMuted);
            // An already muted stream is left alone, so restoreMute won't unmute it later.
            if (isMuted) {
                ignoreChangeMute = true;
            }


        } catch (Exception e) {
            ignoreChangeMute = true;
            if (debugLogs) System.out.println(e);
        }
        if (debugLogs) System.out.println("ignoreChangeMute:" + ignoreChangeMute + " isMuted:" + isMuted);
    }

    public static void resetState() {
        resetFlags();
    }

    protected boolean isReady() {
        return sdkConfigured && sdkReady;
    }

    /**
     * Writes the shared static time, which starts the global cooldown for every controller.
     */
    public void markAdShown() {
        lastAdShownTime = System.currentTimeMillis();
    }

    public interface AdStateListener {
        void onAdFailed();
        void onAdShown();
    }
}
