/*
 * A producer-side handle that owns a private CompletableTask. The producer completes it through
 * the set and try-set methods, which delegate directly; getTask returns the same object, typed as
 * Task, for consumers to observe.
 */
package app.tasks;

public class TaskCompletionSource<TResult> {
    private final CompletableTask<TResult> task;

    public TaskCompletionSource() {
        task = new CompletableTask<>();
    }

    public Task<TResult> getTask() {
        return task;
    }

    public void setException(Exception exception) {
        task.setException(exception);
    }

    public void setResult(TResult result) {
        task.setResult(result);
    }

    /**
     * Returns false when the task was already completed, instead of rejecting the call as
     * setException does.
     */
    public boolean trySetException(Exception exception) {
        return task.trySetException(exception);
    }

    public boolean trySetResult(TResult result) {
        return task.trySetResult(result);
    }
}
