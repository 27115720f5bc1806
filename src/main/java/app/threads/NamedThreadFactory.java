package app.threads;

import android.os.Process;
import androidx.annotation.NonNull;

import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Every thread gets the same name, replacing the numbered name the default factory gives, so
 * threads from one factory can't be told apart by name. Threads come from
 * Executors.defaultThreadFactory and so are non-daemon, and each runnable is wrapped in a
 * PriorityRunnable with Process.THREAD_PRIORITY_DEFAULT.
 */
public class NamedThreadFactory implements ThreadFactory {

    /**
     * The ThreadFactory to which thread creation will be delegated.
     */
    private final ThreadFactory delegate = Executors.defaultThreadFactory();

    /**
     * The name to apply to every thread.
     */
    private final String threadName;

    /**
     * Creates a new NamedThreadFactory with the given thread name.
     *
     * @param threadName The thread name.
     */
    public NamedThreadFactory(@NonNull final String threadName) {

        // Check that the method arguments are valid.
        Objects.requireNonNull(threadName, "Name must not be null");

        // Store the thread name.
        this.threadName = threadName;
    }

    /**
     * Creates a new thread with the given runnable job.
     *
     * @param runnable The runnable code.
     * @return The newly created thread.
     */
    @Override
    @NonNull
    public final Thread newThread(@NonNull final Runnable runnable) {

        // Wrap the runnable in a PriorityRunnable.
        final PriorityRunnable priorityRunnable = new PriorityRunnable(runnable, Process.THREAD_PRIORITY_DEFAULT);

        // Create the thread using the delegate ThreadFactory.
        final Thread innerThread = delegate.newThread(priorityRunnable);

        // Set the thread name.
        innerThread.setName(threadName);

        // Return the created thread.
        return innerThread;
    }
}
