package l2;

/** Stand-in for the Play Services TaskCompletionSource: a = getTask, c = setResult, b = setException. */
public final class i_2<T> {
    private final h_2<T> task = new h_2<>();

    public h_2<T> a() {
        return task;
    }

    public void c(T result) {
        task.result = result;
        task.complete = true;
    }

    public void b(Exception exception) {
        task.exception = exception;
        task.complete = true;
    }
}
