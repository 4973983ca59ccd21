package s1;

/** Stand-in for the Play Services OnConnectionFailedListener: a = onConnectionFailed with an error code. */
public interface h_2 {
    void a(int errorCode);
}
