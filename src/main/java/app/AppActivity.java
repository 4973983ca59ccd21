package app;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import ads.BannerAd;
import ads.InterstitialAd;

/**
 * Base activity of the game: the UI handler, the ad slots and the window options set by
 * configure before onCreate.
 */
public class AppActivity extends Activity {
    public Handler handler;
    public BannerAd bannerAd;
    public InterstitialAd interstitialAd;
    private boolean keepScreenOn, hardwareAccelerated, musicVolumeKeys;

    /** Must be called before super.onCreate. */
    protected void configure(boolean keepScreenOn, boolean hardwareAccelerated, boolean musicVolumeKeys) {
        // onCreate reads these three flags after super.onCreate, so they must be set before it
        // runs. All three default to false.
        this.keepScreenOn = keepScreenOn;
        this.hardwareAccelerated = hardwareAccelerated;
        this.musicVolumeKeys = musicVolumeKeys;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (keepScreenOn) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (hardwareAccelerated) getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // The volume keys then adjust the music stream while this activity is in front.
        if (musicVolumeKeys) setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
}
