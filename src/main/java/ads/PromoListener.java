package ads;

/**
 * Told by PromoManager when its dialog covers the screen and when it goes away.
 */
public interface PromoListener {
    void onPromoDismissed();
    void onPromoShowing();
    boolean isCallbackEnabled();
}
