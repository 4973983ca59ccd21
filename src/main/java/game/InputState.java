package game;

/**
 * The board view of the game that is running, kept in GameContext.inputState.
 */
public class InputState {
}
