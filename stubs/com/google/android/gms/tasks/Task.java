package com.google.android.gms.tasks;

/** Stand-in for the Play Services Task: completes once, with a result or an exception. */
public final class Task<T> {
    boolean complete;
    T result;
    Exception exception;

    public boolean isComplete() {
        return complete;
    }

    public Exception getException() {
        return exception;
    }
}
