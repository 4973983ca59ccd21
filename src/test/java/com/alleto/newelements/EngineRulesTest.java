/*
 * Checks separate engine rules on a freshly set up MainActivity. They are level scores stored past
 * a table's first size, sound starting off on a silent ringer, the splash's wide button, and how
 * cached remote config text is parsed. setUp points requests at a port that refuses them and
 * resets PrefsStore before each test. start hands the activity splash result 1 at 480 by 800 and
 * returns its private game context.
 */
package com.alleto.newelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.usage.UsageTracker;
import support.HttpRequest;
import support.PrefsStore;
import support.RemoteConfig;

@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        HttpRequest.localServer = "localhost:9";
        PrefsStore.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private GameContext start() {
        activity.onResult(1, 480, 800);
        return ReflectionHelpers.getField(activity, "gameContext");
    }

    @Test
    public void levelScoresRecordedPastTheTablesFirstSizeAreReadBackAfterARestart() {
        PrefsStore prefs = PrefsStore.getInstance(activity);
        // Records 70 for level 5, then reads it back through a second tracker built with the same
        // arguments and preference keys, as happens after a restart.
        new UsageTracker(activity, 0, 2, prefs, "level_scores", "level_scores_max", true).record(5, 70, true, true);
        assertEquals(70, new UsageTracker(activity, 0, 2, prefs, "level_scores", "level_scores_max", true).getMaxCount(5));
    }

    @Test
    public void soundStartsOffWhenTheRingerIsSilentWhateverWasSaved() {
        // The saved sound state is true, yet a silent ringer must still start with sound off.
        PrefsStore.getInstance(activity).setBoolean("lastSoundState", true);
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertFalse(start().soundOn);
    }

    @Test
    public void splashWideButtonTurnsTabletModeOnAndTurnsTheScreen() {
        GameContext game = start();
        // Backdating startTime by 2 s makes the splash screen act as if that time has passed; the
        // draw that follows lays out its hit areas.
        game.currentElement.startTime -= 2000;
        activity.gameView.onDraw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        int[] wide = game.currentElement.hitAreas.get(0);
        float x = (wide[0] + wide[2]) / 2f, y = (wide[1] + wide[3]) / 2f;
        activity.gameView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The touch is handled here directly, since no game loop is running.
        activity.gameView.processTouchEvents();
        assertTrue(activity.screenInfo.isTabletMode());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void remoteValuesTakeTheFirstWellFormedLineAndReadFlagsAsNumbers() {
        PrefsStore prefs = PrefsStore.getInstance(activity);
        // A current timestamp is stored next to the cached data, under the keys the config reads.
        prefs.setLong("MyRemotePreferences13", System.currentTimeMillis());
        prefs.setString("MyRemotePreferences13Data", "!OK\nads=a=b\nprob=7\nprob=9\nmute=1\nshow=true\n!END");
        RemoteConfig config = new RemoteConfig("NEWELEMENTS", prefs, 1, false);
        // prob appears twice, and the first value, 7, wins.
        assertEquals(7, config.getInt("prob", 0));
        // "ads=a=b" holds a second '=', so it is not well formed and the default "x" is returned.
        assertEquals("x", config.getString("ads", "x"));
        // Flags are read as numbers: mute=1 is true, while show=true does not parse as a number
        // and gives false.
        assertTrue(config.getBoolean("mute", false));
        assertFalse(config.getBoolean("show", false));
    }
}
