package app.pairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;

import com.alleto.newelements.GameContext;
import com.alleto.newelements.GameLogic;
import com.alleto.newelements.GameThread;
import com.alleto.newelements.MainActivity;

import java.time.Duration;

import app.usage.UsageHistory;
import game.Assets;
import game.BackgroundScroller;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import support.HttpRequest;

@RunWith(RobolectricTestRunner.class)
public class PairMatchTest {
    private MainActivity activity;
    private GameContext g;
    private GameThread thread;

    @Before
    public void setUp() throws Exception {
        HttpRequest.localServer = "localhost:9";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onResult(1, 720, 1280);
        g = ReflectionHelpers.getField(activity, "gameContext");
        thread = new GameThread(activity.gameView, g);
        thread.setRunning(true);
        ReflectionHelpers.callInstanceMethod(thread, "loadResources");
        thread.setRunning(false);
        g.resourceLoader = new BackgroundScroller(g);
        for (int i = 0; i < 1000 && !g.resourceLoader.isReady(); i++) Thread.sleep(10);
        g.soundOn = false;
        g.lastLevel = 5;
    }

    @After
    public void tearDown() {
        HttpRequest.localServer = null;
    }

    /** Makes the screen current, draws it until its buttons are laid out, and touches area i. */
    private void tap(GameLogic screen, int i) throws InterruptedException {
        g.currentElement = screen;
        Canvas canvas = new Canvas(Bitmap.createBitmap(Assets.screenWidth, Assets.screenHeight, Bitmap.Config.ARGB_8888));
        for (int n = 0; n < 500 && !screen.hasHitAreas(); n++) {
            screen.drawContent(canvas);
            Thread.sleep(10);
        }
        int[] r = screen.hitAreas.get(i);
        touch((r[0] + r[2]) / 2f, (r[1] + r[3]) / 2f);
    }

    private void touch(float x, float y) {
        activity.gameView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.gameView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        thread.step();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Board board() {
        return ((GameSession) g.musicPlayer).board;
    }

    /** Touches the middle of the card at (column, row) and lets its flip run. */
    private Card touchCard(int column, int row) {
        BoardView v = (BoardView) g.inputState;
        int left = ReflectionHelpers.getField(v, "left"), top = ReflectionHelpers.getField(v, "top");
        int cell = ReflectionHelpers.getField(v, "cell");
        touch(left + (column + 0.5f) * cell, top + (row + 0.5f) * cell);
        for (int i = 0; i < 8; i++)
            thread.step();
        return board().cards[column][row];
    }

    /** Card.row holds the column index and Card.column the row index. */
    private Card touchCard(Card card) {
        return touchCard(card.row, card.column);
    }

    private Card partnerOf(Card card, boolean sameId) {
        for (Card[] column : board().cards)
            for (Card c : column)
                if (c != card && (c.pairId == card.pairId) == sameId && !c.isMatched())
                    return c;
        return null;
    }

    /** Matches every pair, the last one through the end of its turn. */
    private void matchAll() {
        Card[][] cards = board().cards;
        for (Card[] column : cards)
            for (Card c : column)
                if (!c.isMatched()) {
                    Card partner = partnerOf(c, true);
                    touchCard(c);
                    touchCard(partner);
                    ReflectionHelpers.setField(g.currentElement, "startTime", System.currentTimeMillis() - 2500);
                    thread.step();
                }
    }

    private GameSession play(int level) throws InterruptedException {
        tap(new LevelSelectState(g), level);
        assertTrue(g.currentElement instanceof FirstCardState);
        return (GameSession) g.musicPlayer;
    }

    @Test
    public void aLevelChosenDealsItsBoardOfPairs() throws Exception {
        GameSession s = play(1);
        assertEquals(1, s.getLevel());
        assertEquals(4, s.board.getWidth());
        assertEquals(3, s.board.getHeight());
        int[] count = new int[16];
        for (Card[] column : s.board.cards)
            for (Card c : column) {
                count[c.pairId]++;
                assertTrue(c.isFirstFrame());
            }
        for (int n : count)
            assertTrue(n == 0 || n == 2);
    }

    @Test
    public void matchingCardsStayUpAndScoreWhileOthersTurnBack() throws Exception {
        GameSession s = play(2);
        Card a = s.board.cards[0][0];
        Card other = partnerOf(a, false);
        touchCard(a);
        assertTrue(g.currentElement instanceof SecondCardState);
        touchCard(other);
        assertTrue(g.currentElement instanceof MatchState);
        // A touch during the reveal ends the turn at once and turns the new card.
        Card partner = touchCard(partnerOf(a, true));
        for (int i = 0; i < 8; i++)
            thread.step();
        assertEquals(0, s.getScore());
        assertTrue(a.isFirstFrame() && other.isFirstFrame() && !a.isFlippingUp());
        assertTrue(partner.isLastFrame());

        touchCard(a);
        assertTrue(g.currentElement instanceof MatchState);
        touchCard(other);
        // a was seen twice and its partner once: 16 - 2 * 2 and 16 - 1 * 1 points.
        assertEquals(27, s.getScore());
        assertTrue(a.isMatched() && partner.isMatched() && a.isLastFrame() && partner.isFlippingUp());
        assertTrue(g.currentElement instanceof SecondCardState);
    }

    @Test
    public void theLastPairEndsTheGameWithTheTimeBonusAndRecordsTheScore() throws Exception {
        GameSession s = play(0);
        matchAll();
        assertTrue(g.currentElement instanceof ResultState);
        assertEquals(3 * 15 * 2, s.getScore());
        assertTrue(s.getTimeBonus() > 0);
        assertEquals(s.getScore() + s.getTimeBonus(), s.getTotalScore());
        assertEquals(s.getTotalScore(), new UsageHistory(activity, 5).getCount(0));
    }

    @Test
    public void theResultReplaysTheLevelOrDealsTheNext() throws Exception {
        GameSession first = play(0);
        matchAll();
        tap(g.currentElement, 4);
        assertTrue(g.currentElement instanceof FirstCardState);
        GameSession replay = (GameSession) g.musicPlayer;
        assertNotSame(first, replay);
        assertEquals(0, replay.getLevel());
        assertFalse(replay.board.isAllMatched());

        matchAll();
        tap(g.currentElement, 2);
        thread.step();
        assertTrue(g.currentElement instanceof FirstCardState);
        assertEquals(1, ((GameSession) g.musicPlayer).getLevel());
    }
}
