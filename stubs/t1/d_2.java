package t1;

/** Stand-in for the Play Services ClientSettings; the clients here only hand it on. */
public final class d_2 {
}
