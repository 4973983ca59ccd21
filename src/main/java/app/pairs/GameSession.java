/*
 * Builds and scores one pairs game. The constructor lays out a shuffled grid of id pairs for the
 * chosen level, and scorePair() banks points when a matching pair is found. The clock runs from
 * startTime until stopTime is set on the final match. Score, time and level texts are derived from
 * that state, and the total adds a time bonus that shrinks the longer the game runs.
 */
package app.pairs;

import game.SaveGame;

import com.alleto.newelements.GameContext;

public class GameSession extends SaveGame {    
    // The value the class had before its members were renamed, so saved games keep loading.
    private static final long serialVersionUID = 340266943196613677L;

    private int level;
    private int columns, rows;    
    public Board board;
    private int score;
    private long stopTime = 0;
    public long startTime;
    public static final int[] COLUMNS_PER_LEVEL = new int[] {
        3, 4, 4, 5, 5
    };
    public static final int[] ROWS_PER_LEVEL = new int[] {
        2, 3, 4, 4, 6
    };    

    /**
     * Mixes the placed cards with 4840 swaps of two uniformly chosen cells; a cell may be swapped
     * with itself, which leaves it unchanged.
     */
    private void shuffleCards() {
        int x = 0, y = 1;
        final int n = 242 * 20;
        for (int i = 0; i < n; i++) {
            x = (int) (Math.random() * board.getWidth());
            y = (int) (Math.random() * board.getHeight());
            int otherX = (int) (Math.random() * board.getWidth());
            int otherY = (int) (Math.random() * board.getHeight());
            Card t = board.cards[x][y];
            board.cards[x][y] = board.cards[otherX][otherY];
            board.cards[otherX][otherY] = t;
        }        
    }
    
    /**
     * Uses the same swap shuffle over the id array, so the pairs on the board come from a random
     * subset of ids.
     */
    private void shuffleIds(int[] ids) {
        int from = 0, to = 1;
        final int n = 242 * 20;
        for (int i = 0; i < n; i++) {
            from = (int) (Math.random() * ids.length);
            to = (int) (Math.random() * ids.length);
            int temp = ids[from];
            ids[from] = ids[to];
            ids[to] = temp;
        }
    }
    
    public GameSession(int totalCardCount, int level) {
        this.level = level;
        columns = COLUMNS_PER_LEVEL[level];
        rows = ROWS_PER_LEVEL[level];
        startTime = System.currentTimeMillis();
        board = new Board(columns, rows);
        // Only the first columns*rows/2 shuffled ids are placed, so totalCardCount must be at
        // least that; the largest level, 5 x 6, needs 15.
        int[] ids = new int[totalCardCount];
        for (int i = 0; i < totalCardCount; i++) {
            ids[i] = i;
        }
        shuffleIds(ids);
        // every id is placed on two consecutive cards, forming a pair
        for (int i = 0, c = 0, r = 0; c < columns; c++) {
            for (r = 0; r < rows; r++) {
                // i/2 puts each id on two consecutive cells in column order; for 3 x 2 the cells
                // get ids[0], ids[0], ids[1], ids[1], ids[2], ids[2].
                board.cards[c][r] = new Card(ids[i / 2]);
                i++;
            }
        }
        shuffleCards();
        // Positions are written after shuffling because the shuffle moves Card objects between
        // cells.
        for (int c = 0, r = 0; c < columns; c++) {
            for (r = 0; r < rows; r++) {
                board.cards[c][r].column = c;
                board.cards[c][r].row = r;
            }
        }
    }
    
    @Override
    public void setElapsed(long time) {
        // Once the game is stopped the recorded time is final, so later shifts are ignored.
        if (stopTime <= 0) {
            startTime += time;
        }
    }

    public int getElapsedSeconds() {
        int ret = 0;
        if (stopTime > 0) {
            ret = (int) (stopTime - startTime);
        } else {
            ret = (int) (System.currentTimeMillis() - startTime);
        }
        return ret / 1000;
    }

    public String getTimeText() {
        int elapsedTimeSeconds = getElapsedSeconds();
        int minutes = elapsedTimeSeconds / 60;
        String ret = "TIME: ";
        if (minutes < 10) {
            ret += "0";
        }
        ret += minutes + ":";
        int seconds = elapsedTimeSeconds % 60;
        if (seconds < 10) {
            ret += "0";
        }
        ret += seconds;
        return ret;
    }
    
    public int getTotalScore() {
        return getScore() + getTimeBonus();
    }
    
    public int getLevel() {
        return level;
    }
    
    public String getLevelLabel() {
        return getLevelName(level);
    }
    
    public int getScore() {
        return score;
    }

    public int getTimeBonus() {
        // Allows three seconds per card; a 3 x 2 board finished in 10 seconds earns (18-10)^2 =
        // 64, and one finished after 18 seconds earns nothing.
        int bonus = Math.max(0, columns * rows * 3 - getElapsedSeconds());
        return bonus * bonus;
    }
    
    public String getScoreText() {
        String pad = "000";
        pad += getScore();
        // Keeps the last three characters, so a score of 7 shows as 007.
        pad = pad.substring(pad.length() - 3);
        return "SCORE: " + pad;
    }

    // a replay keeps the current level, otherwise the next one is chosen if there is one
    public int getNextLevel(boolean replay) {
        if (hasNextLevel() && !replay) {
            return level + 1;
        }
        return level;
    }
    
    public boolean hasNextLevel() {
        return level < COLUMNS_PER_LEVEL.length - 1;
    }    

    /**
     * Needs board.first and board.second set to the revealed pair; their current peek counts
     * decide the points added and shown.
     */
    public void scorePair(BoardView view) {
        board.first.setMatched();
        board.second.setMatched();
        score += board.first.getPoints();
        score += board.second.getPoints();
        view.showPoints(board.first.column, board.first.row, board.first.getPoints());
        view.showPoints(board.second.column, board.second.row, board.second.getPoints());
        if (board.isAllMatched()) {
            stopTime = System.currentTimeMillis();
        }
    }
    
    public static String getLevelName(int level) {
        return GameSession.COLUMNS_PER_LEVEL[level] + " X " + GameSession.ROWS_PER_LEVEL[level];
    }

    @Override
    public boolean isCompleted() {
        return true;
    }

    @Override
    public void restore(GameContext context) {
    }

}
