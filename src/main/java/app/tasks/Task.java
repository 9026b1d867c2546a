package app.tasks;

/**
 * Consumer side of a task: completed once by its TaskCompletionSource, with a result or an
 * exception.
 */
public abstract class Task<TResult> {
    public abstract boolean isComplete();

    public abstract TResult getResult();

    public abstract Exception getException();

    /**
     * The listener is called once on completion, or at once when the task is already complete.
     */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
