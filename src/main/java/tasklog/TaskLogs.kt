/*
 * Logs task events at FINE level and formats nanosecond durations rounded to the nearest unit.
 */
package tasklog

import tasks.TaskScheduler

object TaskLogs {
    fun log(task: TaskScheduler.Task, queue: String, message: String) {
        TaskScheduler.logger.fine("$queue $message: ${task.name}")
    }

    fun formatDuration(nanos: Long): String = when {
        // 999499 ns gives 999 µs, while 999500 ns moves to the ms branch and gives 1 ms, so a unit
        // never shows 1000.
        nanos < 999500L -> "${(nanos + 500L) / 1000L} µs"
        nanos < 999500000L -> "${(nanos + 500000L) / 1000000L} ms"
        else -> "${(nanos + 500000000L) / 1000000000L} s"
    }
}
