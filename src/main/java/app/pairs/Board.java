package app.pairs;

/**
 * The cards of one game, indexed [column][row], and the one or two cards turned this turn.
 */
public class Board {

    public Card[][] cards;
    public Card first, second;

    public Board(int columns, int rows) {
        cards = new Card[columns][rows];
    }

    public int getWidth() {
        return cards.length;
    }

    public int getHeight() {
        // Needs at least one column; a board with no columns throws here.
        return cards[0].length;
    }

    public boolean isAllMatched() {
        for (Card[] column : cards) {
            for (Card card : column) {
                // Every slot must hold a Card, because an empty slot throws here.
                if (!card.isMatched()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Turns back the cards of this turn that were not matched and forgets them.
     */
    public void endTurn() {
        // Either slot may still be null, for example when only one card was turned.
        if (first != null && !first.isMatched()) {
            first.turnDown();
        }
        if (second != null && !second.isMatched()) {
            second.turnDown();
        }
        first = null;
        second = null;
    }
}
