package game;

/**
 * One row of a HighScores table, in the order HighScores writes it.
 */
public class LevelInfo {
    public String name;
    public int score, bonus, moves, timeTaken, extra;

    public LevelInfo() {
        // The no-argument form gives an empty name and zero for every number.
        this("", 0, 0, 0, 0, 0);
    }

    public LevelInfo(String name, int score, int bonus, int moves, int timeTaken, int extra) {
        this.name = name;
        this.score = score;
        this.bonus = bonus;
        this.moves = moves;
        this.timeTaken = timeTaken;
        this.extra = extra;
    }
}
