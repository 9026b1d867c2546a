/*
 * Drives a TaskCompletionSource and the task it hands out, checking that a result or an exception
 * reaches each listener once and that a listener added after completion runs immediately. It also
 * checks that a second completion is refused and leaves the stored outcome alone. The try methods
 * answer false on refusal, while setResult and setException throw IllegalStateException.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TaskCompletionSourceTest {
    /**
     * Every listener here is completed::add, so the list's size counts listener calls. JUnit makes
     * a new instance per test, so the list starts empty.
     */
    private final List<Task<String>> completed = new ArrayList<>();

    @Test
    public void resultReachesListenersOnceAndALateListenerAtOnce() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        Task<String> task = source.getTask();
        // addOnCompleteListener returns the task it was called on.
        assertSame(task, task.addOnCompleteListener(completed::add));
        assertFalse(task.isComplete());
        source.setResult("done");
        assertEquals(1, completed.size());
        assertTrue(task.isComplete());
        assertEquals("done", task.getResult());
        assertNull(task.getException());

        // Added after completion, this listener runs inside the call itself, so the count is
        // already 2 on the next line.
        task.addOnCompleteListener(completed::add);
        assertEquals(2, completed.size());
        // The task is already complete: trySetResult answers false, calls no listener and leaves
        // the result at done.
        assertFalse(source.trySetResult("again"));
        assertEquals(2, completed.size());
        assertEquals("done", task.getResult());
    }

    @Test
    public void exceptionReachesListenersAndASecondCompletionIsRefused() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.getTask().addOnCompleteListener(completed::add);
        Exception failure = new Exception("failed");
        assertTrue(source.trySetException(failure));
        assertSame(failure, completed.get(0).getException());
        assertNull(completed.get(0).getResult());

        // On a completed task the set methods throw, where the try methods only answer false.
        assertThrows(IllegalStateException.class, () -> source.setResult("late"));
        assertThrows(IllegalStateException.class, () -> source.setException(new Exception()));
        assertFalse(source.trySetException(new Exception()));
        assertEquals(1, completed.size());
        assertSame(failure, source.getTask().getException());

        // A fresh source shows that setException alone completes a task with that exception.
        TaskCompletionSource<String> other = new TaskCompletionSource<>();
        other.setException(failure);
        assertSame(failure, other.getTask().getException());
    }
}
