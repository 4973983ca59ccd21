package s1;

/** Stand-in for the Play Services RemoteCall: runs against a connected client and completes the task source. */
public interface i_2 {
    void a(Object client, Object taskSource);
}
