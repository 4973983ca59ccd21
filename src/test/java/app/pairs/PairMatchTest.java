/*
 * Drives the pair-matching game through an offline AppHarness. Each test picks a level on the
 * level-select screen, then touches cards on the board view and steps the game loop to check
 * dealing, turning, scoring, the end of a game and the result screen's choices. Card positions
 * become screen points through the board view's private left, top and cell fields. A turn's reveal
 * is cut short by moving the current state's startTime back 2.5 seconds. Each test runs on a
 * freshly loaded harness in game mode 5 and closes it afterwards.
 */
package app.pairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.alleto.newelements.AppHarness;

import app.usage.UsageHistory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PairMatchTest {
    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        // The splash result is 1 on a 720 by 1280 screen. stopAndAwaitBackground marks the loop
        // thread stopped, so the test steps it by hand, and waits for the background to be ready.
        h = AppHarness.offline().start(1, 720, 1280).load().stopAndAwaitBackground();
        // Mode 5 is also the mode whose UsageHistory the end-of-game test reads.
        h.g.gameMode = 5;
    }

    @After
    public void tearDown() {
        h.close();
    }

    private Board board() {
        return ((GameSession) h.g.savedGame).board;
    }

    /** Touches the middle of the card at (column, row) and lets its flip run. */
    private Card touchCard(int column, int row) {
        BoardView v = (BoardView) h.g.inputState;
        int left = ReflectionHelpers.getField(v, "left"), top = ReflectionHelpers.getField(v, "top");
        int cell = ReflectionHelpers.getField(v, "cell");
        // Aims at the centre of the cell; for example, with left 10 and cell 100, column 1 gives x
        // = 10 + 1.5 * 100 = 160.
        h.touch(left + (column + 0.5f) * cell, top + (row + 0.5f) * cell);
        h.step(8);
        // The card is read back from the board after the steps, so the caller gets it as it stands
        // after the touch.
        return board().cards[column][row];
    }

    private Card touchCard(Card card) {
        return touchCard(card.column, card.row);
    }

    /**
     * Returns the first unmatched card other than card whose pairId equals card's (sameId true) or
     * differs from it (false), scanning column by column; it returns null when there is none.
     */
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
        // A card matched earlier in the loop fails the isMatched check, so each pair is touched
        // only once.
        for (Card[] column : cards)
            for (Card c : column)
                if (!c.isMatched()) {
                    Card partner = partnerOf(c, true);
                    touchCard(c);
                    touchCard(partner);
                    // Backdating startTime by 2.5 s lets the single step that follows treat the
                    // reveal as over, ending the turn before the next pair is touched.
                    ReflectionHelpers.setField(h.g.currentElement, "startTime", System.currentTimeMillis() - 2500);
                    h.step(1);
                }
    }

    private GameSession play(int level) throws InterruptedException {
        // Tapping hit area number level on a fresh level-select screen starts that level, which
        // must open in FirstCardState.
        h.tap(new LevelSelectState(h.g), level);
        assertTrue(h.g.currentElement instanceof FirstCardState);
        return (GameSession) h.g.savedGame;
    }

    @Test
    public void aLevelChosenDealsItsBoardOfPairs() throws Exception {
        GameSession s = play(1);
        assertEquals(1, s.getLevel());
        assertEquals(4, s.board.getWidth());
        assertEquals(3, s.board.getHeight());
        // pairIds index 16 counters; every id must occur zero or two times, and every card starts
        // on its first frame.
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
        assertTrue(h.g.currentElement instanceof SecondCardState);
        // other differs from a, so this turn is a mismatch and enters MatchState.
        touchCard(other);
        assertTrue(h.g.currentElement instanceof MatchState);
        // A touch during the reveal ends the turn at once and turns the new card.
        Card partner = touchCard(partnerOf(a, true));
        // These extra steps let both mismatched cards turn back, and a mismatch scores nothing.
        h.step(8);
        assertEquals(0, s.getScore());
        assertTrue(a.isFirstFrame() && other.isFirstFrame() && !a.isFlippingUp());
        assertTrue(partner.isLastFrame());

        // partner is already up as the first card of this turn, so touching a completes the pair.
        touchCard(a);
        assertTrue(h.g.currentElement instanceof MatchState);
        // Touching other during the match reveal ends the scoring turn and turns other as the
        // first card of a new turn, hence SecondCardState.
        touchCard(other);
        // a was seen twice and its partner once: 16 - 2 * 2 and 16 - 1 * 1 points.
        assertEquals(27, s.getScore());
        assertTrue(a.isMatched() && partner.isMatched() && a.isLastFrame() && partner.isFlippingUp());
        assertTrue(h.g.currentElement instanceof SecondCardState);
    }

    @Test
    public void theLastPairEndsTheGameWithTheTimeBonusAndRecordsTheScore() throws Exception {
        GameSession s = play(0);
        matchAll();
        assertTrue(h.g.currentElement instanceof ResultState);
        // matchAll sees every card once, so each card scores 16 - 1 * 1 = 15, and three pairs give
        // 3 * 15 * 2 = 90.
        assertEquals(3 * 15 * 2, s.getScore());
        assertTrue(s.getTimeBonus() > 0);
        assertEquals(s.getScore() + s.getTimeBonus(), s.getTotalScore());
        // The best score for level 0 in mode 5 equals the total, so the score is recorded when the
        // last pair ends the game.
        assertEquals(s.getTotalScore(), new UsageHistory(h.activity, 5).getBest(0));
    }

    @Test
    public void theResultReplaysTheLevelOrDealsTheNext() throws Exception {
        GameSession first = play(0);
        matchAll();
        // Hit area 4 of the result screen replays the same level.
        h.tap(h.g.currentElement, 4);
        assertTrue(h.g.currentElement instanceof FirstCardState);
        GameSession replay = (GameSession) h.g.savedGame;
        // A replay deals a new session rather than reusing the finished one.
        assertNotSame(first, replay);
        assertEquals(0, replay.getLevel());
        assertFalse(replay.board.isAllMatched());

        matchAll();
        // Hit area 2 deals the next level, which needs one more step to reach its first state.
        h.tap(h.g.currentElement, 2);
        h.step(1);
        assertTrue(h.g.currentElement instanceof FirstCardState);
        assertEquals(1, ((GameSession) h.g.savedGame).getLevel());
    }
}
