/*
 * A one-shot result holder that becomes complete at most once, with either a result or an
 * exception, and then notifies its registered listeners. All state reads and writes go through one
 * lock object, but listeners are notified only after that lock is released, so listener code never
 * runs while the lock is held. The set methods reject a second completion, while the try variants
 * report it by returning false. A listener added after completion is not queued; it is called at
 * once on the caller's thread. TaskCompletionSource creates and drives instances, and consumers
 * see them only through the Task type.
 */
package app.tasks;

import com.google.android.gms.common.internal.Preconditions;

final class CompletableTask<TResult> extends Task<TResult> {
    /**
     * Set to true once, and only while holding lock; it is never cleared, so completion is final.
     */
    private boolean complete;
    private final Object lock = new Object();
    private final CompletionListeners<TResult> listeners = new CompletionListeners<>();
    /**
     * A task completed by setResult(null) holds a null result, so a null result does not mean the
     * task is incomplete; check isComplete instead.
     */
    private TResult result;
    private Exception exception;

    /**
     * Reads complete without locking, so it must only be called from inside a synchronized (lock)
     * block, as both set methods do.
     */
    private final void checkNotComplete() {
        Preconditions.checkState(!complete, "Task is already complete");
    }

    @Override
    public final boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    @Override
    public final TResult getResult() {
        synchronized (lock) {
            return result;
        }
    }

    @Override
    public final Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    @Override
    public final Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        // The completion check and the add happen under the same lock, so a listener cannot be
        // added just after completion and then never be called.
        synchronized (lock) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        // Reached only when the task was already complete; the listener runs here, outside the
        // lock.
        listener.onComplete(this);
        return this;
    }

    public final void setException(Exception exception) {
        // A null exception is rejected before the lock is taken, so the task stays incomplete and
        // can still be completed.
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (lock) {
            checkNotComplete();
            complete = true;
            this.exception = exception;
        }
        // Notification happens after the synchronized block, so a listener that calls back into
        // this task cannot deadlock on lock.
        listeners.notifyComplete(this);
    }

    public final void setResult(TResult result) {
        synchronized (lock) {
            checkNotComplete();
            complete = true;
            this.result = result;
        }
        listeners.notifyComplete(this);
    }

    public final boolean trySetException(Exception exception) {
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (lock) {
            // When two threads race to complete the task, only the first to take the lock gets
            // true; the other leaves the stored outcome untouched.
            if (complete) {
                return false;
            }
            complete = true;
            this.exception = exception;
        }
        listeners.notifyComplete(this);
        return true;
    }

    public final boolean trySetResult(TResult result) {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            this.result = result;
        }
        listeners.notifyComplete(this);
        return true;
    }
}
