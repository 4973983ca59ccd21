/*
 * Holds one card's pair id, grid position, match flag, peek count and flip animation frame; flip()
 * and turnDown() set the direction along which advance() then steps the frame through FRAMES.
 */
package app.pairs;

public class Card {  

    public boolean isFlippingUp() {
        return direction == 1;
    }
    
    public boolean isFirstFrame() {
        return frame == 0;
    }
    
    public boolean isLastFrame() {
        return frame == FRAMES.length - 1;
    }
    
    /**
     * Moves one frame in the current direction, clamped to 0..6, so a card that has been turned
     * down stays at frame 0.
     */
    public void advance() {
        frame += direction;
        if (frame < 0) {
            frame = 0;
        }
        if (frame >= FRAMES.length) {
            frame = FRAMES.length - 1;
        }
    }
    
    public Card(int pairId) {
        this.pairId = pairId;
        matched = false;
    }    
    
    public void flip() {
        direction = 1;
        addPeek();
    }
    
    public void turnDown() {
        direction = -1;
    }
    
    public boolean isMatched() {
        return matched;
    }
    

    
    public void setMatched() {
        matched = true;
    }
    
    /**
     * Peeks cost quadratically: 1 peek gives 15, 2 give 12, 3 give 7, and 4 or more give 0.
     */
    public int getPoints() {
        return Math.max(16 - peeks * peeks, 0);
    }
    
    public void addPeek() {
        peeks++;
    }
    
    private int peeks;
    public int column, row;
    public int pairId;
    public int frame;
    private int direction = -1;
    private boolean matched;
    public static final int[] FRAMES = new int[] {
        0, 1, 2, 3, 4, 5, -1
    };
}
