package app;

/**
 * Whether the privacy prompt was accepted in this run of the app.
 */
public class ConsentState {
    /**
     * Static and held only in memory, so it is false again in every new process.
     */
    public static boolean accepted = false;
}
