/*
 * Checks under Robolectric that NamedThreadFactory names its threads and leaves them non-daemon.
 * It also checks that the task runs at priority 0 even though the thread was set to 10 before
 * start, and that a null name is refused with a fixed message.
 */
package app.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.os.Process;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NamedThreadFactoryTest {

    @Test
    public void threadIsNamedAndRunsTheRunnableAtPriorityZero() throws InterruptedException {
        // Starting at -1 means a task that never ran cannot pass as priority 0.
        final AtomicInteger priorityInRunnable = new AtomicInteger(-1);
        final Thread thread = new NamedThreadFactory("storage")
                .newThread(() -> priorityInRunnable.set(Process.getThreadPriority(Process.myTid())));
        // Robolectric's tid is the thread id: a priority set beforehand shows whether run() resets it.
        Process.setThreadPriority((int) thread.getId(), 10);

        thread.start();
        // join makes sure the task has finished and its write is visible before the asserts read
        // it.
        thread.join();

        assertEquals("storage", thread.getName());
        assertFalse(thread.isDaemon());
        assertEquals(0, priorityInRunnable.get());
    }

    @Test
    public void nullNameIsRefused() {
        final NullPointerException error =
                assertThrows(NullPointerException.class, () -> new NamedThreadFactory(null));
        assertEquals("Name must not be null", error.getMessage());
    }
}
