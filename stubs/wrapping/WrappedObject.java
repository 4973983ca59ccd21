package wrapping;

import android.os.IInterface;

/** Stand-in for the Play Services object-wrapper binder interface: an object handed through a binder call. */
public interface WrappedObject extends IInterface {
}
