package app.pairs;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.alleto.newelements.GameContext;

import java.util.ArrayList;

import game.Assets;
import game.BoardPainter;
import game.InputState;

/**
 * Lays a GameSession's cards out below the score lines and draws them from their flip frames: the
 * back narrows frame by frame, and the last frame shows the face, a colour of its pair id with the
 * id's number. Finds the card under a touch, and shows points and highlights for a while.
 */
public class BoardView extends InputState {

    /**
     * How long a mark stays on screen, counted in calls to tick.
     */
    private static final int SHOW_TICKS = 40;
    private final GameSession session;
    private GameContext state;
    private BoardPainter painter;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int left, top, cell;
    // {column, row, points or -1 for a highlight, ticks left}
    private final ArrayList<int[]> marks = new ArrayList<>();

    public BoardView(GameSession session) {
        this.session = session;
    }

    /**
     * Fits the board in the screen below three text lines and above the ad.
     */
    public void attach(BoardPainter painter, GameContext state) {
        this.painter = painter;
        this.state = state;
        Board board = session.board;
        int header = state.screen.textRenderer.lineHeight * 3;
        int height = Assets.screenHeight - Assets.adHeight - header;
        // Cells stay square. The width gets 19/20 of the screen and the height gets what is left
        // under the header and over the ad. Example: 1080 px wide with 4 columns gives 1080 * 19 /
        // 20 / 4 = 256.
        cell = Math.min(Assets.screenWidth * 19 / 20 / board.getWidth(), height / board.getHeight());
        // Centres the grid across the screen; top centres it in the space under the header.
        left = (Assets.screenWidth - cell * board.getWidth()) / 2;
        top = header + (height - cell * board.getHeight()) / 2;
    }

    public int getTop() {
        return top;
    }

    public Card cardAt(int x, int y) {
        // Integer division rounds toward zero, so a touch a few pixels left of the grid would
        // otherwise give column 0.
        if (x < left || y < top) {
            return null;
        }
        int column = (x - left) / cell;
        int row = (y - top) / cell;
        if (column >= session.board.getWidth() || row >= session.board.getHeight()) {
            return null;
        }
        return session.board.cards[column][row];
    }

    /**
     * draw, tick and both adders share one lock, so marks is never changed while draw walks it.
     */
    public synchronized void showPoints(int column, int row, int points) {
        marks.add(new int[] {column, row, points, SHOW_TICKS});
    }

    public synchronized void highlight(int column, int row) {
        marks.add(new int[] {column, row, -1, SHOW_TICKS});
    }

    public synchronized void tick() {
        // Walks backwards so that remove(i) does not skip the next mark.
        for (int i = marks.size() - 1; i >= 0; i--) {
            if (--marks.get(i)[3] <= 0) {
                marks.remove(i);
            }
        }
    }

    public synchronized void draw(Canvas c) {
        Board board = session.board;
        float pad = cell / 20f;
        for (int column = 0; column < board.getWidth(); column++) {
            for (int row = 0; row < board.getHeight(); row++) {
                Card card = board.cards[column][row];
                // A negative frame value shows the face at full width. Otherwise the width shrinks
                // linearly: full at 0 and zero at last.
                int frame = Card.FRAMES[card.frame];
                int last = Card.FRAMES.length - 1;
                float cx = left + column * cell + cell / 2f;
                float half = cell / 2f - pad;
                float halfWidth = frame < 0 ? half : half * (last - frame) / last;
                RectF r = new RectF(cx - halfWidth, top + row * cell + pad, cx + halfWidth, top + (row + 1) * cell - pad);
                if (frame < 0) {
                    // At 22.5 degrees per pair id, 16 ids go once round the hue circle. Odd ids
                    // are more saturated than even ones.
                    paint.setColor(Color.HSVToColor(new float[] {card.pairId * 22.5f, card.pairId % 2 == 0 ? 0.5f : 0.9f, 0.95f}));
                } else {
                    paint.setColor(0xff2f5fa8);
                }
                c.drawRoundRect(r, pad * 2, pad * 2, paint);
                c.drawRoundRect(r, pad * 2, pad * 2, painter.outlinePaint);
                if (frame < 0) {
                    state.screen.textRenderer.drawValue(c, cx, r.centerY(), card.pairId + 1);
                }
            }
        }
        for (int[] m : marks) {
            float cx = left + m[0] * cell + cell / 2f;
            float cy = top + m[1] * cell + cell / 2f;
            // Points are stored as 0 or more, so only -1 marks a highlight. A score of 0 still
            // draws its number.
            if (m[2] < 0) {
                c.drawCircle(cx, cy, cell / 2f - pad, painter.strokePaint);
            } else {
                // The points rise a quarter cell over their time on screen.
                state.screen.textRenderer.drawValue(c, cx, cy - cell / 4f * (SHOW_TICKS - m[3]) / SHOW_TICKS, m[2]);
            }
        }
    }
}
