/*
 * Finds the threads that run timed work, either scheduled-executor workers or Timer threads, by
 * scanning every live thread's stack. A test takes a snapshot of those threads before it builds a
 * screen. It then passes that snapshot, with the screen's controller, to the assertion. The
 * assertion works out which threads the screen added and destroys the screen. It then requires
 * every added thread to end within a bounded wait.
 */
package profile.analyze.privateaccount.inanalyze.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The threads that run a screen's timed work (a scheduled executor's or a Timer's), to check that none outlives its screen. */
public final class TimedWork {

    private TimedWork() {
    }

    /** The live threads that wait for or run timed work. */
    public static Set<Thread> threads() {
        Set<Thread> threads = new HashSet<>();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement frame : stack) {
                // The prefix also matches the executor's nested classes, such as its delay queue,
                // where an idle worker blocks between tasks.
                if (frame.getClassName().startsWith("java.util.concurrent.ScheduledThreadPoolExecutor")
                        || frame.getClassName().equals("java.util.TimerThread")) {
                    threads.add(thread);
                    // One matching frame is enough to count the thread, so the rest of its stack
                    // is skipped.
                    break;
                }
            }
        });
        return threads;
    }

    /** Checks that the screen started timed work since `before`, destroys the screen and checks that the work ends with it. */
    public static void assertEndsWith(ActivityController<?> screen, Set<Thread> before) throws InterruptedException {
        Set<Thread> started = threads();
        // Threads that already existed before the screen was built are left out, so leftovers from
        // earlier tests cannot fail this check.
        started.removeAll(before);
        // Without this check the final assertion would pass on an empty set even for a screen that
        // never started any timed work.
        assertFalse(screen.get().getClass().getSimpleName() + " started no timed work", started.isEmpty());
        // The screen is driven through the normal lifecycle order, so its pause, stop and destroy
        // callbacks all get the chance to cancel the work.
        screen.pause().stop().destroy();
        for (Thread thread : started) {
            // Each thread gets up to 3000 ms to finish, so three new threads can take at most
            // about 9 s in total; a thread still alive after its wait counts as left running.
            thread.join(3000);
        }
        started.removeIf(thread -> !thread.isAlive());
        // Comparing against the empty set makes a failure message list the threads that survived.
        assertEquals(screen.get().getClass().getSimpleName() + " left timed work running", Collections.emptySet(), started);
    }
}
