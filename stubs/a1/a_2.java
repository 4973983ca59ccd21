// Stand-in for the ads SDK's AdapterStatus under its obfuscated name.
package a1;

public class a_2 {
    public enum State { NOT_READY, READY }

    private final State state;

    public a_2(State state) {
        this.state = state;
    }

    /** getInitializationState */
    public State a() {
        return state;
    }
}
