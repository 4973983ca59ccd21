/*
 * Shows one of two AdMob banner views, primary and secondary, at the bottom centre of a
 * RelativeLayout that the caller attaches. attachContainer builds the views and their load
 * listeners, and loadAd starts both requests after a short delay. Each finished load calls
 * showCurrentAd, which puts the view for requestedSlot into the container on the handler thread.
 * shownSlot, requestedSlot and the loaded, hidden and destroyed flags are shared between these
 * calls and the posted runnables. The expected order is attachContainer, then loadAd, then
 * showPrimary or showSecondary to switch; hide, the promo callbacks, pause, resume and destroy act
 * on whatever is current.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BannerAd extends BaseAdController implements PromoListener {

    //xml
    private RelativeLayout container;

    //data
    private final String primaryAdUnitId;
    private final String secondaryAdUnitId;
    private AdView adView;
    private AdView secondaryAdView;
    /**
     * Slot now in the container: 0 for none, 1 for primary, 2 for secondary; removeAdViews resets
     * it to 0.
     */
    private int shownSlot = 0;
    /**
     * Slot the caller wants shown; it starts at the primary and changes only through showPrimary
     * and showSecondary.
     */
    private int requestedSlot = 1;
    /**
     * Set once loadAd has posted requests for the current views; attachContainer clears it so that
     * new views get loaded again.
     */
    private boolean loadRequested = false;
    /**
     * Makes onBannerLoaded fire only for the first view placed in the container.
     */
    private boolean firstLoad = true;
    protected boolean primaryLoaded = false;
    protected boolean secondaryLoaded = false;
    private boolean hidden = false;
    private boolean destroyed = false;
    /**
     * Static, so it applies to every banner; it is read when a view is built, not on each load.
     */
    private static boolean adaptiveSize = false;
    private final BannerLoadListener listener;

    public BannerAd(Activity activity, Handler handler, boolean disabled, boolean showDebugLogs, String primaryAdUnitId, String secondaryAdUnitId, BannerLoadListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.primaryAdUnitId = primaryAdUnitId;
        this.secondaryAdUnitId = secondaryAdUnitId;
        this.handler = handler;
        this.disabled = disabled;
        this.debugLogs = showDebugLogs;
    }

    /**
     * Runs on the handler so that view changes happen there, replacing whichever view is shown
     * with the given one and recording its slot. After destroy the view is not added, yet the slot
     * is still recorded and the first-load callback can still fire.
     */
    private void addAdToContainer(final AdView adView, final int slot) {
        if (handler == null) return;
        this.handler.post(new Runnable() {
            @Override
            public void run() {

                if (adView == null) {
                    return;
                }

                // the container has to be set via attachContainer first
                if (container == null && !destroyed) {
                    return;
                }
                // Remove the old view first, since both views use the same bottom-centre spot.
                if(!destroyed)removeAdViews();
                try {
                    if(!destroyed){
                        // The height comes from the primary view's ad size, so both slots get the
                        // same box.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getAdHeight(activity));
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        container.addView(adView, layoutParams);
                    }

                    shownSlot = slot;
                    if (firstLoad) {
                        firstLoad = false;
                        if (listener != null) {
                            listener.onBannerLoaded();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Creates the primary view lazily and only once; later calls keep the existing view and its
     * size even if adaptiveSize has changed since.
     */
    private void initPrimaryAd() {
        if (adView == null) {
            adView = new AdView(activity);
            adView.setAdUnitId(primaryAdUnitId);
            if (adaptiveSize) {
                adView.setAdSize(AdSize.SMART_BANNER);
            } else {
                adView.setAdSize(AdSize.BANNER);
            }
        }
    }

    /**
     * Removes only the view recorded in shownSlot, then sets it to 0 so that showCurrentAd treats
     * the next request as a change.
     */
    private synchronized void removeAdViews() {
        if (shownSlot == 1 && adView != null && container != null) {
            try {
                container.removeView(adView);
            } catch (Exception ignored) {
            }
        }
        if (shownSlot == 2 && secondaryAdView != null && container != null) {
            try {
                container.removeView(secondaryAdView);
            } catch (Exception ignored) {
            }
        }
        shownSlot = 0;
    }

    /**
     * The view comes from requestedSlot inside showCurrentAd, so a load finishing for the other
     * slot only marks that slot as loaded; it is shown once that slot is requested.
     */
    private synchronized void tryShow(int slot) {
        if (hidden) return;
        showCurrentAd();
    }

    /**
     * Converts the screen width from pixels to density-independent units for the anchored adaptive
     * size; for example, 1080 px at density 2.75 gives 392 after truncation.
     */
    private AdSize getAdaptiveSize() {
        //Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Returns 0 when disabled or when no size is set; as a side effect it creates the primary view
     * if needed.
     */
    public int getAdHeight(Context context) {
        if (disabled) return 0;
        initPrimaryAd();
        if (adView == null) return 0;
        AdSize adSize = adView.getAdSize();
        if (adSize == null) return 0;
        return adSize.getHeightInPixels(context);
    }

    public void hide() {
        if (disabled) return;
        // Set before the early returns, so a load that finishes later is held back by tryShow.
        hidden = true;
        if (!loadRequested) return;
        if (handler == null) return;
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                removeAdViews();
            }
        });
    }

    public void destroy() {
        // Set first so that runnables already posted by addAdToContainer don't add a view
        // afterwards.
        destroyed = true;
        removeAdViews();
        if (adView != null) adView.destroy();
        if (secondaryAdView != null) secondaryAdView.destroy();
    }

    public void pause() {
        if (adView != null) adView.pause();
        if (secondaryAdView != null) secondaryAdView.pause();
    }

    public void resume() {
        if (adView != null) adView.resume();
        if (secondaryAdView != null) secondaryAdView.resume();
    }

    public void attachContainer(RelativeLayout container) {
        // Take the current view out of the old container before switching to the new one.
        removeAdViews();
        this.container = container;
        if (disabled) return;
        initPrimaryAd();
        if (secondaryAdUnitId != null) {
            // The secondary view is rebuilt on every attach and the old one destroyed, while the
            // primary view is reused.
            if (this.secondaryAdView != null) this.secondaryAdView.destroy();
            this.secondaryAdView = new AdView(activity);
            this.secondaryAdView.setAdUnitId(secondaryAdUnitId);
            if (adaptiveSize) {
                this.secondaryAdView.setAdSize(getAdaptiveSize());
            } else {
                this.secondaryAdView.setAdSize(AdSize.BANNER);
            }

        }

        if (container != null) {
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getAdHeight(activity));
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if (adView != null) adView.setLayoutParams(layoutParams1);
            if (secondaryAdView != null) secondaryAdView.setLayoutParams(layoutParams1);

        }
        // New or rebuilt views have no request yet, so the next loadAd must send one rather than
        // only show.
        loadRequested = false;
        // Each listener records that its slot has an ad and asks to show; showCurrentAd decides
        // whether that is the requested slot.
        if (adView != null) adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                primaryLoaded = true;
                tryShow(1);
            }
        });
        if (secondaryAdView != null) {
            secondaryAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    secondaryLoaded = true;
                    tryShow(2);
                }
            });
        }


    }


    /**
     * Clears hidden, then places the requested view only if loads were started, the view is not
     * already shown and its slot has loaded. Example: after showSecondary and before the secondary
     * loads, secondaryLoaded is false, so nothing changes until its onAdLoaded calls tryShow.
     */
    public synchronized void showCurrentAd() {
        if (disabled) return;
        hidden = false;
        if (!loadRequested) return;
        if (shownSlot == requestedSlot) return;
        AdView adView = null;
        if (requestedSlot == 1) {
            if (!primaryLoaded) return;
            adView = this.adView;
        }
        if (requestedSlot == 2) {
            if (!secondaryLoaded) return;
            adView = this.secondaryAdView;
        }
        addAdToContainer(adView, requestedSlot);

    }


    public void loadAd() {
        if (!isReady()) return;
        if (disabled) return;
        hidden = false;

        // Requests were already sent for these views, so this call only shows.
        if (loadRequested) {
            showCurrentAd();
            return;
        }
        if (handler == null) return;
        loadRequested = true;
        //call it with delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest =applyAdRequestExtras(new AdRequest.Builder(), designedForFamilies).build();
                if (adView != null) {
                    try {
                        adView.loadAd(adRequest);
                        if (debugLogs) System.out.println("admobView loadAd Started");
                    } catch (Exception ignored) {
                    }
                }
                if (secondaryAdView != null) {
                    try {
                        secondaryAdView.loadAd(adRequest);
                        if (debugLogs) System.out.println("admobViewSecondary loadAd Started");
                    } catch (Exception ignored) {
                    }
                }
            }
        }, 50 * 4);

    }

    /**
     * Changing requestedSlot makes it differ from shownSlot, so showCurrentAd swaps the views once
     * the target has loaded.
     */
    public void showPrimary() {
        requestedSlot = 1;
        showCurrentAd();
    }

    public void showSecondary() {
        requestedSlot = 2;
        showCurrentAd();
    }

    public static void setAdaptiveSize(boolean value) {
        adaptiveSize = value;
    }

    public interface BannerLoadListener {
        void onBannerLoaded();
    }

    public boolean isVisible() {
        return !hidden;
    }

    /**
     * The banner is taken down while a promo is on screen and put back when the promo closes.
     */
    public void onPromoShowing() {
        hide();
    }

    public void onPromoDismissed() {
        showCurrentAd();
    }

    /**
     * Callbacks are wanted only while the banner is not hidden.
     */
    public boolean isCallbackEnabled() {
        return isVisible();
    }

}
