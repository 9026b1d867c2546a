/*
 * Stores listeners under this object's lock until notifyComplete hands the finished task to each
 * of them, outside the lock.
 */
package app.tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners waiting for a task; notifyComplete calls each of them once.
 */
final class CompletionListeners<TResult> {
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();

    synchronized void add(OnCompleteListener<TResult> listener) {
        listeners.add(listener);
    }

    void notifyComplete(Task<TResult> task) {
        List<OnCompleteListener<TResult>> waiting;
        synchronized (this) {
            waiting = new ArrayList<>(listeners);
            // Copying and clearing under one lock gives each added listener to at most one
            // notifyComplete.
            listeners.clear();
        }
        for (OnCompleteListener<TResult> listener : waiting) {
            listener.onComplete(task);
        }
    }
}
