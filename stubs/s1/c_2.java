package s1;

import android.os.Bundle;

/** Stand-in for the Play Services ConnectionCallbacks: a = onConnected. */
public interface c_2 {
    void a(Bundle connectionHint);
}
