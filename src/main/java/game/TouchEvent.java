/*
 * Holds one touch's position and its MotionEvent action code.
 */
package game;

/**
 * One queued touch: position and MotionEvent action.
 */
public class TouchEvent {
    /**
     * The position stays writable after construction, while the action is fixed.
     */
    public float x, y;
    private final int action;

    public TouchEvent(float x, float y, int action) {
        this.x = x;
        this.y = y;
        this.action = action;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getAction() {
        return action;
    }
}
