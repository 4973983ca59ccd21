package wrapping;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the Play Services object wrapper: a local Binder holding one object, unwrapped in the same process. */
public final class Wrappers extends Binder implements WrappedObject {
    private static final String DESCRIPTOR = "wrapping.WrappedObject";
    private final Object wrapped;

    private Wrappers(Object wrapped) {
        this.wrapped = wrapped;
        attachInterface(this, DESCRIPTOR);
    }

    public static WrappedObject wrap(Object object) {
        return new Wrappers(object);
    }

    public static Object unwrap(WrappedObject object) {
        IInterface local = object.asBinder().queryLocalInterface(DESCRIPTOR);
        if (!(local instanceof Wrappers)) {
            throw new IllegalArgumentException("not a local wrapper");
        }
        return ((Wrappers) local).wrapped;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
