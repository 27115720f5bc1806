/*
 * Wraps a task so it runs at a chosen Android thread priority, which is applied by whichever
 * thread calls run and not by the thread that built the wrapper.
 */
package app.threads;

import android.os.Process;

/**
 * Runs a runnable after setting the Android priority of the thread that runs it.
 */
public class PriorityRunnable implements Runnable {

    /**
     * The runnable to run.
     */
    private final Runnable runnable;

    /**
     * The Android thread priority to set before running.
     */
    private final int priority;

    /**
     * Creates a new PriorityRunnable.
     *
     * @param runnable The runnable code.
     * @param priority The Android thread priority.
     */
    public PriorityRunnable(final Runnable runnable, final int priority) {
        this.runnable = runnable;
        this.priority = priority;
    }

    /**
     * Sets the thread priority, then runs the runnable.
     */
    @Override
    public void run() {
        // Nothing here restores the old priority, so the calling thread keeps this priority after
        // the task returns.
        Process.setThreadPriority(priority);
        runnable.run();
    }
}
