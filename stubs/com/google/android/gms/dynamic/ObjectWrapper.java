package com.google.android.gms.dynamic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the Play Services object wrapper: a local Binder holding one object, unwrapped in the same process. */
public final class ObjectWrapper extends Binder implements IObjectWrapper {
    private static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";
    private final Object wrapped;

    private ObjectWrapper(Object wrapped) {
        this.wrapped = wrapped;
        attachInterface(this, DESCRIPTOR);
    }

    public static IObjectWrapper wrap(Object object) {
        return new ObjectWrapper(object);
    }

    public static Object unwrap(IObjectWrapper object) {
        IInterface local = object.asBinder().queryLocalInterface(DESCRIPTOR);
        // Any binder that is not this local class is refused here; the Play Services unwrap also
        // tries to read the wrapped field by reflection.
        if (!(local instanceof ObjectWrapper)) {
            throw new IllegalArgumentException("not a local wrapper");
        }
        return ((ObjectWrapper) local).wrapped;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
