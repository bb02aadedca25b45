/*
 * Exercises DispatchTask ids that run background loops and cleanups: timed tasks on TaskScheduler,
 * eviction in ConnectionRecycler, reference clearing in ReferenceWatcher, Pager release and a
 * RequestManager lifecycle listener. TaskScheduler's logger is raised to FINE and captured into
 * log around each test, so log lines can be checked. Loops run on daemon threads and tests carry
 * timeouts, so a hung loop fails the test instead of blocking the run.
 */
package app.dispatch

import com.bumptech.glide.RequestManager
import connection.PooledConnection
import connpool.ConnectionRecycler
import core.ReferenceWatcher
import java.io.InputStream
import java.lang.ref.WeakReference
import java.net.Socket
import java.util.Vector
import java.util.concurrent.*
import java.util.logging.*
import kotlin.concurrent.thread
import org.junit.*
import org.junit.Assert.*
import pager.Pager
import reader.StreamReader
import refs.TrackedReference
import tasks.TaskScheduler

class BackgroundWorkersTest {
    val log = Vector<String>()
    val runs = Vector<String>()
    /**
     * Collects every record message from TaskScheduler's logger.
     */
    val h = object : StreamHandler() { override fun publish(r: LogRecord) { log += r.message } }
    val lg = TaskScheduler.logger
    val old = lg.level
    /**
     * A single-thread pool serves as the scheduler backend.
     */
    val e = ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue())
    val s = TaskScheduler(TaskScheduler.Backend(e))

    @Before fun on() { lg.level = Level.FINE; lg.addHandler(h) }
    @After fun off() { lg.level = old; lg.removeHandler(h) }

    /**
     * Schedules a task named n in queue "q" under the scheduler lock that schedule needs. Each run
     * records the name plus whether it ran at or after its due time. "x" throws, "a" asks for one
     * rerun 30 ms later, and every other task ends with -1.
     */
    fun task(n: String, at: Long) = synchronized(s) {
        s.schedule(object : TaskScheduler.Task(n, "q") {
            var i = 0
            override fun runOnce(): Long {
                runs += n + (System.nanoTime() >= nextRunNanos)
                if (n == "x") throw Error("boom")
                return if (n == "a" && i++ < 1) 30_000_000 else -1
            }
        }, at)
    }

    /**
     * With a due now, b in 10 ms and a's rerun at 30 ms, the expected order is a, b, a. Three runs
     * give six lines, a start and a finish for each.
     */
    @Test(timeout = 9000) fun job9() {
        task("a", 0)
        task("b", 10_000_000)
        DispatchTask(9, s).run()
        assertEquals("[atrue, btrue, atrue]", "$runs")
        assertTrue("$log", log.size == 6 && log[0] == "q starting: a" && log[1].matches(Regex("q finished run in \\d+ \\S+: a")))
    }

    /**
     * The Error from x must reach the caller, yet y is still expected to run; shutdown and
     * awaitTermination let the executor finish first.
     */
    @Test(timeout = 9000) fun job9Failure() {
        task("x", 0)
        task("y", 0)
        assertEquals("boom", assertThrows(Error::class.java) { DispatchTask(9, s).run() }.message)
        e.shutdown()
        e.awaitTermination(5, TimeUnit.SECONDS)
        assertEquals("[xtrue, ytrue]", "$runs")
        assertTrue(log.any { it.matches(Regex("q failed a run in \\d+ \\S+: x")) })
    }

    @Test(timeout = 9000) fun job17() {
        // A limit of one idle connection and a keep-alive of 3600 s in nanoseconds.
        val p = ConnectionRecycler(1, 3_600_000_000_000)
        val c = List(5) { PooledConnection(Socket()) }
        val now = System.nanoTime()
        // The list c keeps c[0] strongly reachable, so its allocation stays live.
        c[0].allocations += WeakReference(c[0])
        // A cleared reference makes pruneAndGetAllocationCount date c[1]'s idle time back by the
        // full keep-alive.
        c[1].allocations += WeakReference<Any>(0).apply { clear() }
        // Idle 1 ns longer than the keep-alive.
        c[2].idleAtNanos = now - p.keepAliveDurationNs - 1
        c[3].idleAtNanos = now - 1
        c[4].idleAtNanos = now
        p.connections += c[0]
        p.cleanupRunning = true
        val t = thread(isDaemon = true) { DispatchTask(17, p).run() }
        // Waits until the cleanup thread is parked in a timed wait.
        fun idle() { while (t.state != Thread.State.TIMED_WAITING) Thread.sleep(5) }
        idle()
        // Adds the other four connections and wakes the cleanup thread under the pool lock.
        synchronized(p) { p.connections += c.drop(1); (p as Object).notifyAll() }
        while (!c[3].socket.isClosed) Thread.sleep(5)
        idle()
        // Expected survivors are c[0], which is in use, and c[4]. c[1] and c[2] pass the
        // keep-alive, and c[3] is the longer idle of the two idle connections over the limit of
        // one.
        assertEquals(2, p.connections.size)
        assertEquals("[false, true, true, true, false]", "${c.map { it.socket.isClosed }}")
        // An empty pool is expected to end the cleanup thread and clear cleanupRunning.
        synchronized(p) { p.connections.clear(); (p as Object).notifyAll() }
        t.join()
        assertFalse(p.cleanupRunning)
    }

    /**
     * Enqueues one tracked reference at a time and waits for the watcher thread to drop each
     * entry; after interrupt, the thread must end within 2 s.
     */
    @Test(timeout = 9000) fun job28() {
        val w = ReferenceWatcher()
        val t = thread(isDaemon = true) { DispatchTask(28, w).run() }
        for (k in "ab") {
            // enqueue puts the reference on the queue directly, without waiting for garbage
            // collection.
            TrackedReference(0, "$k", w.queue).also { w.watched["$k"] = it }.enqueue()
            while (w.watched.isNotEmpty()) Thread.sleep(5)
        }
        t.interrupt()
        t.join(2000)
        assertFalse(t.isAlive)
    }

    /**
     * Releasing the pager is expected to run a's dispatcher once, bring the refcount to 0, close
     * the reader once, null the session, reader and input, and clear every format and sample. A
     * pager with no items and no reader must still clear input.
     */
    @Test fun job7() {
        var ran = 0; var closed = 0
        val s = Pager.Session()
        val a = Pager.PageItem(s) { ran++ }
        val b = Pager.PageItem(null, null)
        for (i in listOf(a, b)) { i.format = 1; i.samples += ByteArray(1) }
        val h = Pager.ReaderHolder(StreamReader(object : InputStream() { override fun read() = -1; override fun close() { closed++ } }), 1)
        DispatchTask(7, Pager(listOf(a, b), h)).run()
        assertEquals("[1, 0, 1]", "${listOf(ran, s.refCount, closed)}")
        assertTrue(a.session == null && listOf(a, b).all { it.format == null && it.samples.isEmpty() } && h.reader == null && h.input == null)
        val n = Pager.ReaderHolder(null, 1)
        DispatchTask(7, Pager(listOf(), n)).run()
        assertNull(n.input)
    }

    /**
     * The manager is expected to register itself as its lifecycle's only listener.
     */
    @Test fun job13() {
        val m = RequestManager(RequestManager.Lifecycle())
        DispatchTask(13, m).run()
        assertEquals(setOf(m), m.lifecycle.listeners)
    }
}
