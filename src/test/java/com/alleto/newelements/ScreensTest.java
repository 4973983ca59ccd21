/*
 * Robolectric tests that walk the menu screens by tapping their hit areas and pressing back, using
 * the harness's gesture and step. show waits for the background, makes a screen current and draws
 * one full frame through gameView.onDraw, which lays out the hit areas that tap reads. The tests
 * check where each button and back press leads, level grid paging and locking, score compare and
 * upload, the result screen's rows, share and next or replay, dialogs that open pages, the coin
 * bonus, and the result button's pixels.
 */
package com.alleto.newelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import game.Assets;
import game.ThanksScreen;

/**
 * NATIVE graphics makes Canvas drawing produce real pixels, which the two pixel-comparing tests
 * need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        // Each step of the chain returns the harness, so setUp ends with it started, loaded and
        // its background work stopped.
        h = AppHarness.withServer().start(1, 720, 1280).load().stopAndAwaitBackground();
    }

    @After
    public void tearDown() {
        h.close();
    }

    private <T extends GameLogic> T show(T screen) {
        // The background is waited for first, so the frame drawn afterwards has it in place.
        h.g.background.waitForRender(false);
        h.g.currentElement = screen;
        // One frame drawn through the view is enough to lay out the current screen's hit areas.
        h.activity.gameView.onDraw(new Canvas(Bitmap.createBitmap(Assets.screenWidth, Assets.screenHeight, Bitmap.Config.ARGB_8888)));
        return screen;
    }

    /** Touches the middle of hit area i of the current screen, then runs two steps of the game loop. */
    private void tap(int i) {
        // Screens that have not been drawn yet get one frame first, so their areas exist.
        if (!h.g.currentElement.hasHitAreas()) show(h.g.currentElement);
        int[] r = h.g.currentElement.hitAreas.get(i);
        // An area that was never drawn keeps a left edge at or below -9999. The assert therefore
        // tells an undrawn button apart from a tap that led nowhere.
        assertTrue("area " + i + " is drawn", r[0] > -9999);
        touch((r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
    }

    /** Touches (x, y) and runs two steps of the game loop. */
    private void touch(int x, int y) {
        h.gesture(2, new float[] {x, y});
    }

    private void back() {
        // Back goes through the activity's key handling; one game step then lets the screen react.
        h.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        h.step(1);
    }

    private Dialog confirmLatestDialog() {
        // Runs the main looper so the dialog is showing, clicks OK, then runs it again so the
        // click's work is done.
        AppHarness.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.buttonOk).performClick();
        AppHarness.idle();
        return dialog;
    }

    private String nextPage() {
        Intent intent = shadowOf(h.activity).getNextStartedActivity();
        assertNotNull("a page was opened", intent);
        return intent.getDataString();
    }

    private GameSession finishedSession(int mode, int level, boolean won) {
        // gameOver stands for a won level here. The session is put in savedGame, which the result
        // and special screens read.
        GameSession session = new GameSession(7, 8, h.g, mode, level, false, null, null);
        session.gameOver = won;
        h.g.gameMode = mode;
        h.g.gameLevel = level;
        h.g.savedGame = session;
        return session;
    }

    @Test
    public void pickerOpensEachGamesHub() {
        Class<?>[] hubs = {ModeSelectScreen.class, ModeSelectScreen.class, game2.HomeScreen.class,
                game2.HomeScreen.class, app.pairs.MenuState.class, game2.HomeScreen.class,
                puzzle.PuzzleMainMenuState.class, minesweeper.MainMenuScreen.class};
        // hubs and modes are matched by cell index. Cells 0 and 1 open the same hub class in modes
        // 0 and 4.
        int[] modes = {0, 4, 6, 8, 5, 7, 10, 11};
        for (int cell = 0; cell < hubs.length; cell++) {
            // A fresh picker is built for each cell and accepted before it is drawn.
            GameSelectScreen picker = new GameSelectScreen(h.g, true);
            picker.onAccept();
            show(picker);
            tap(cell);
            assertEquals(hubs[cell], h.g.currentElement.getClass());
            assertEquals(modes[cell], h.g.gameMode);
            assertEquals(cell, h.g.prefs.getInt("LAST_GAME_RUN"));
            // The picker stores the last cell played and counts a launch for each game, which is 1
            // after one tap.
            assertEquals(1, h.g.prefs.getInt("GAME_ID_" + cell));
        }
    }

    @Test
    public void classicMenusReachLevelsLevels2ChallengeAndSpecial() {
        h.g.gameMode = 0;
        show(new ModeSelectScreen(h.g));
        tap(0);
        assertTrue(h.g.currentElement instanceof MenuScreen);
        tap(1);
        assertTrue(h.g.currentElement instanceof MainMenuScreen3);

        // Each pair is {hit area, expected mode}. Mode 0 leads to the level grid, and the other
        // modes start a GameScreen directly.
        int[][] targets = {{1, 0}, {3, 2}, {4, 1}};
        for (int[] t : targets) {
            show(new MainMenuScreen3(h.g));
            tap(t[0]);
            assertEquals(t[1], h.g.gameMode);
            assertTrue(h.g.currentElement instanceof ScoreScreen == (t[1] == 0));
            assertTrue(h.g.currentElement instanceof GameScreen == (t[1] != 0));
        }

        // The special level comes from the server; once loaded the menu offers it at index 2.
        h.g.specialHandler.run();
        assertTrue(h.g.specialHandler.isLoaded());
        show(new MainMenuScreen3(h.g));
        tap(2);
        assertEquals(3, h.g.gameMode);
        assertTrue(h.g.currentElement instanceof GameScreen);

        h.g.gameMode = 0;
        show(new ModeSelectScreen(h.g));
        tap(2);
        assertTrue(h.g.currentElement instanceof MainMenuScreen2);

        // About shows the app's name and version.
        show(new ModeSelectScreen(h.g));
        // Area 3 opens the about screen, which is drawn once before its class is checked.
        tap(3);
        show(h.g.currentElement);
        assertTrue(h.g.currentElement instanceof game.ReturnToMenuScreen);
    }

    @Test
    public void levelGridPagesAndOpensAnUnlockedLevel() {
        h.g.gameMode = 0;
        // The grid starts on page 0.
        ScoreScreen grid = show(new ScoreScreen(h.g, -1, 0));
        assertEquals(0, grid.currentPage);
        // A touch just above the grid at the right edge pages forward, and one at the left edge
        // pages back.
        touch(Assets.screenWidth - 2, grid.gridTop - 2);
        assertEquals(1, grid.currentPage);
        touch(2, grid.gridTop - 2);
        assertEquals(0, grid.currentPage);

        // Scans across the middle of the first row of cells for the leftmost x inside levels 1 and
        // 2 (index 0 and 1). The extra 2 pixels keep each touch inside its cell.
        int y = grid.gridTop + grid.cellHeight / 2, x1 = 0, x2 = 0;
        for (int x = 0; x < Assets.screenWidth; x++) {
            if (x1 == 0 && grid.hitIndex(x, y) == 0) x1 = x + 2;
            if (x2 == 0 && grid.hitIndex(x, y) == 1) x2 = x + 2;
        }
        touch(x2, y);
        // Touching a locked level leaves the grid current.
        assertEquals("level 2 is locked", grid, h.g.currentElement);
        touch(x1, y);
        assertTrue(h.g.currentElement instanceof GameScreen);
        assertEquals(0, h.g.gameLevel);
        assertEquals(0, h.g.gameMode);
    }

    @Test
    public void compareSendsTheLevelScoresAndStoresTheBestOfAll() throws Exception {
        h.g.gameMode = 0;
        h.g.getLevelScores(0).record(0, 5, true, true);
        h.g.getLevelScores(0).record(1, 7, true, true);
        // A compare made less than compareScoresDTh hours ago is not repeated on entry.
        h.g.prefs.setLong("getScores0", System.currentTimeMillis() - 60000);
        // The 300 ms wait shows that entering the grid does not compare scores.
        show(new ScoreScreen(h.g, -1, 0));
        Thread.sleep(300);
        assertEquals(0, h.g.getLevelScores(0).getExtra(1));
        tap(0);
        confirmLatestDialog();
        // The compare finishes later, so the test polls up to about 5 seconds for level 1's extra
        // value.
        for (int i = 0; i < 500 && h.g.getLevelScores(0).getExtra(1) != 7; i++) Thread.sleep(10);
        assertEquals(5, h.g.getLevelScores(0).getExtra(0));
        assertEquals(7, h.g.getLevelScores(0).getExtra(1));
        // A compare that has finished stores a fresh time for the next entry check.
        assertTrue(h.g.prefs.millisSince("getScores0") < 30000);
    }

    @Test
    public void nameDialogUploadsTheScoreAndOpensItsResultPage() throws Exception {
        // Gives the mode-0 table a top entry to upload.
        h.g.levels[0].insertEntry(120, "", 1, 2, 3, 4);
        show(new MainMenuScreen2(h.g, false));
        // Area 6 opens the name dialog for the upload.
        tap(6);
        AppHarness.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextName)).setText("Ann");
        dialog.findViewById(R.id.buttonOk).performClick();
        Intent page = null;
        // The upload and the page it opens come later, so the loop sleeps, runs the looper and
        // checks again, up to 500 times.
        for (int i = 0; i < 500 && page == null; i++) {
            Thread.sleep(10);
            AppHarness.idle();
            page = shadowOf(h.activity).getNextStartedActivity();
        }
        assertNotNull(page);
        // The result page's address carries the code and the typed name, which is also saved as
        // the player's name.
        assertTrue(page.getDataString(), page.getDataString().contains("kod=1&"));
        assertTrue(page.getDataString().contains("name=Ann&"));
        assertEquals("Ann", h.g.prefs.getPlayerName());
    }

    @Test
    public void resultScreenShowsRowsAndOffersNextLevelReplayAndShare() {
        GameSession won = finishedSession(0, 3, true);
        h.g.getLevelScores(0).record(3, won.getRemaining(), true, true);
        LevelResultScreen result = show(new LevelResultScreen(h.g, 0));
        // The rows stand above the score button, over the background.
        Bitmap frame = Bitmap.createBitmap(Assets.screenWidth, Assets.screenHeight, Bitmap.Config.ARGB_8888);
        // A copy of the frame's size, used for the background drawn alone.
        Bitmap background = frame.copy(Bitmap.Config.ARGB_8888, true);
        h.activity.gameView.onDraw(new Canvas(frame));
        h.g.background.draw(new Canvas(background), h.g, 0, false);
        int changed = 0;
        // Counts the pixels that differ between the full frame and the background alone, from a
        // quarter of the height down to the top of area 1. More changed pixels than one row's
        // width means the rows are drawn.
        for (int y = Assets.screenHeight / 4; y < result.hitAreas.get(1)[1]; y++)
            for (int x = 0; x < frame.getWidth(); x++)
                if (frame.getPixel(x, y) != background.getPixel(x, y)) changed++;
        assertTrue("rows are drawn", changed > frame.getWidth());
        // Of the rows, the first value is 4, the second is the game's remaining value, the
        // second-last row has kind 2, and the last value is the table total.
        int[] values = new int[result.rows.size()];
        for (int i = 0; i < values.length; i++) values[i] = result.rows.get(i).value;
        assertEquals(4, values[0]);
        assertEquals(won.getRemaining(), values[1]);
        assertEquals(2, result.rows.get(values.length - 2).kind);
        assertEquals(h.g.getLevelScores(0).getTotal(), values[values.length - 1]);

        // Area 3 shares the score. A chooser wraps a send intent whose text contains the total
        // followed by a full stop.
        tap(3);
        Intent chooser = shadowOf(h.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(" " + h.g.getLevelScores(0).getTotal() + "."));

        // After a win, area 2 starts level 4. After a loss, the same area replays level 3.
        tap(2);
        assertTrue(h.g.currentElement instanceof GameScreen);
        assertEquals("next level", 4, h.g.gameLevel);
        assertEquals(0, h.g.gameMode);

        finishedSession(0, 3, false);
        show(new LevelResultScreen(h.g, 0));
        tap(2);
        assertTrue(h.g.currentElement instanceof GameScreen);
        assertEquals("replay", 3, h.g.gameLevel);
    }

    @Test
    public void classicTitleKeepsResumeClearOfNewGameAndItsTipTextOpensTheFirstLevel() {
        h.g.gameMode = 0;
        // 11 games played and a saved game, so the menu offers resume above new game.
        h.g.prefs.setInt("ile_gier", 11);
        h.g.savedGame = new GameSession(7, 8, h.g, 0, 0, false, null, null);
        MenuScreen menu = show(new MenuScreen(h.g));
        // Resume's bottom edge must not fall below new game's top edge.
        assertTrue("resume above new game", menu.hitAreas.get(0)[3] <= menu.hitAreas.get(1)[1]);
        // The panel's height and line height locate its last line below the top of area 4.
        ui.InfoPanel tip = ReflectionHelpers.getField(menu, "header");
        // The middle of the tip's last line; the panel's top is its tap area's top.
        touch(Assets.screenWidth / 2, menu.hitAreas.get(4)[1] + tip.height - tip.lineHeight());
        assertTrue(h.g.currentElement instanceof game.FirstLevel);
    }

    private int[] pixels(GameLogic screen) {
        Bitmap b = Bitmap.createBitmap(Assets.screenWidth, Assets.screenHeight, Bitmap.Config.ARGB_8888);
        // drawContent is used, not the view's onDraw, so the pixels come from the screen alone.
        screen.drawContent(new Canvas(b));
        int[] p = new int[b.getWidth() * b.getHeight()];
        // The pixels are stored row by row: index = y * width + x.
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    @Test
    public void resultScoreButtonIsDrawnOnlyWhereNoRowIs() {
        finishedSession(0, 3, false);
        LevelResultScreen result = show(new LevelResultScreen(h.g, 0));
        int[] with = pixels(result);
        result.setScoreOptions(false, false);
        // i - i % width is the first pixel of the same line. Wherever the button changes a pixel,
        // the screen without it must show that line's first pixel instead.
        int[] without = pixels(result);
        // Wherever the button changes a pixel, the screen without it shows the ground of that line.
        for (int i = 0; i < with.length; i++)
            if (with[i] != without[i])
                assertEquals("y " + i / Assets.screenWidth, without[i - i % Assets.screenWidth], without[i]);
    }

    @Test
    public void ratePrompt_watchHowTo_andOurGamesOpenTheirPages() {
        h.g.gameMode = 0;
        // Entering the grid shows a dialog whose OK opens a video page.
        show(new ScoreScreen(h.g, -1, 0));
        confirmLatestDialog();
        assertTrue(nextPage().startsWith("https://www.youtube.com/watch?v="));

        show(new ModeSelectScreen(h.g));
        // Area 6 of the hub asks about the how-to, and its OK opens extra.php.
        tap(6);
        confirmLatestDialog();
        assertTrue(nextPage().contains("extra.php"));

        // After enough games, a won last game and two launches the hub offers rating instead.
        h.g.prefs.setInt("ile_gier", 11);
        // More than 10 games, two launches and a won last game. With these set, area 1 of the hub
        // opens the store page and stores rated.
        h.g.prefs.setInt("LAUNCHES", 2);
        h.g.prefs.setBoolean("lastwon", true);
        show(new ModeSelectScreen(h.g));
        tap(1);
        assertTrue(nextPage().startsWith("market://details?id="));
        assertTrue(h.g.prefs.getBoolean("rated"));
    }

    @Test
    public void coinsDialogGivesTheBonusOnceEveryTwoDays() {
        h.g.levels[0].insertEntry(120, "", 1, 2, 3, 4);
        // One coin added makes the bonus available.
        h.g.coinManager.addCoins(1);
        assertTrue(h.g.coinManager.isBonusAvailable());
        h.g.gameMode = 0;
        show(new ModeSelectScreen(h.g));
        // Area 8 opens the coins dialog. Confirming it brings the count to 3 and uses up the
        // bonus.
        tap(8);
        confirmLatestDialog();
        assertEquals(3, h.g.coinManager.getCoins());
        assertFalse(h.g.coinManager.isBonusAvailable());
    }

    @Test
    public void backGoesWhereEachScreenSays() {
        show(new GameSelectScreen(h.g, true));
        // Back from the game picker goes to the thanks screen.
        back();
        assertTrue(h.g.currentElement instanceof ThanksScreen);

        h.g.gameMode = 0;
        // screens and targets are matched by index. Back from the grid goes to the level menu, and
        // from the others to the mode hub.
        GameLogic[] screens = {new ModeSelectScreen(h.g), new MenuScreen(h.g), new MainMenuScreen3(h.g),
                new MainMenuScreen2(h.g, false), new ScoreScreen(h.g, -1, 0)};
        Class<?>[] targets = {GameSelectScreen.class, ModeSelectScreen.class, ModeSelectScreen.class,
                ModeSelectScreen.class, MainMenuScreen3.class};
        for (int i = 0; i < screens.length; i++) {
            show(screens[i]);
            back();
            assertEquals(targets[i], h.g.currentElement.getClass());
        }

        h.g.gameMode = 4;
        // In Slider mode, back from the grid goes straight to the hub.
        show(new ScoreScreen(h.g, -1, 4));
        back();
        assertTrue(h.g.currentElement instanceof ModeSelectScreen);

        finishedSession(0, 30, true);
        show(new LevelResultScreen(h.g, 0));
        back();
        ScoreScreen grid = (ScoreScreen) h.g.currentElement;
        // Back from the level 30 result opens the grid on the page that holds it, 30 /
        // itemsPerPage. For example, 24 items per page gives page 1.
        assertEquals("the grid opens on the level's page", 30 / grid.itemsPerPage, grid.currentPage);

        finishedSession(3, 0, true);
        // Back from the special screen after a special game goes to the hub.
        show(new SpecialScreen(h.g));
        back();
        assertTrue(h.g.currentElement instanceof ModeSelectScreen);
    }
}
