/*
 * Keeps timed tasks in a list and hands out the earliest one once it is due. schedule and
 * awaitTaskToRun use the scheduler's own monitor through notifyAll and wait, so callers must hold
 * synchronized(scheduler). A task's runOnce result decides what happens next: a delay requeues it,
 * and -1 drops it.
 */
package tasks

import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Logger

class TaskScheduler(val backend: Backend) {
    class Backend(val executor: ThreadPoolExecutor)

    abstract class Task(val name: String, val queue: String?) {
        var nextRunNanos = 0L

        // Returns the delay in nanoseconds before the next run, or -1 for no more runs.
        abstract fun runOnce(): Long
    }

    private val tasks = ArrayList<Task>()

    fun schedule(task: Task, delayNanos: Long) {
        task.nextRunNanos = System.nanoTime() + delayNanos
        // Duplicates are not checked, so scheduling the same task twice makes it run twice.
        tasks.add(task)
        (this as Object).notifyAll()
    }

    fun awaitTaskToRun(): Task? {
        while (true) {
            // Returns null when no tasks remain.
            val next = tasks.minByOrNull { it.nextRunNanos } ?: return null
            // Waits split into milliseconds and nanoseconds, so 30000000 ns waits 30 ms plus 0 ns;
            // a schedule call wakes the wait so the earliest task is chosen again.
            val waitNanos = next.nextRunNanos - System.nanoTime()
            // A due task leaves the list before it runs, and only runTask puts it back.
            if (waitNanos <= 0L) {
                tasks.remove(next)
                return next
            }
            (this as Object).wait(waitNanos / 1000000L, (waitNanos % 1000000L).toInt())
        }
    }

    companion object {
        val logger: Logger = Logger.getLogger(TaskScheduler::class.java.name)

        fun runTask(scheduler: TaskScheduler, task: Task) {
            val delayNanos = task.runOnce()
            if (delayNanos != -1L) {
                // schedule needs the monitor for notifyAll, and a thread waiting in awaitTaskToRun
                // wakes to see the requeued task.
                synchronized(scheduler) { scheduler.schedule(task, delayNanos) }
            }
        }
    }
}
