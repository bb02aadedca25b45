/*
 * Runs tasks one at a time, in order, on a single daemon thread named EventThread. exec runs a
 * task inline when it is already on that thread and queues it otherwise.
 */
package eventloop

import java.util.concurrent.Executors

object EventLoop {
    @Volatile
    private var thread: Thread? = null
    private val executor = Executors.newSingleThreadExecutor { r ->
        Thread(r, "EventThread").also {
            it.isDaemon = true
            // Recorded so exec can tell whether the caller is already on the loop thread.
            thread = it
        }
    }

    fun nextTick(r: Runnable) {
        executor.execute(r)
    }

    fun exec(r: Runnable) {
        if (Thread.currentThread() === thread) r.run() else nextTick(r)
    }
}
