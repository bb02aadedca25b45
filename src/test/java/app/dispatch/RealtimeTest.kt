/*
 * Runs DispatchTask over reconnect, transport, ping-timeout and upgrade tasks against a
 * MockWebServer. The server upgrades each enqueued request to a WebSocket and queues every text
 * frame it receives into got. Each connection uses up one enqueued response, so tests needing a
 * live link call serve first. They then wait for the open event before dispatching.
 */
package app.dispatch

import callback.CallbackTask
import client.ConnectionManager
import client.ReconnectTask
import engine.EngineSocket
import engine.EngineTask
import engine.PingTimeoutTask
import engine.UpgradeState
import eventloop.EventLoop
import io.socket.emitter.Emitter
import java.net.URI
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import packets.EnginePacket
import runner.PairedTask
import transports.PollingTransport
import transports.SocketTransport

class RealtimeTest {
    @get:Rule val s = MockWebServer()
    val got = LinkedBlockingQueue<String>()

    fun serve() = s.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
        override fun onMessage(w: WebSocket, t: String) { got += t }
        // onClosing records the close and answers with code 1000, so the client's close handshake
        // completes.
        override fun onClosing(w: WebSocket, c: Int, r: String) { got += "closed"; w.close(1000, null) }
    }))

    fun <T : Emitter> opened(e: T, open: T.() -> Unit): T {
        serve()
        val l = CountDownLatch(1)
        // The listener is added before open() so a quick open event is not missed; no open within
        // five seconds fails the test.
        e.on("open") { l.countDown() }
        e.open()
        assertTrue(l.await(5, SECONDS))
        return e
    }

    @Test fun reconnectOpens() {
        serve()
        val m = ConnectionManager(s.url("/").uri())
        m.backoff.attempts = 3
        val q = LinkedBlockingQueue<Any>()
        m.on("reconnect_attempt") { q += it[0] }
        m.on("reconnect") { q += "r" }
        DispatchTask(16, ReconnectTask(m)).run()
        // The attempt event carries 3, the preset attempts count, and a successful reconnect
        // follows it.
        assertEquals(3, q.poll(5, SECONDS))
        assertEquals("r", q.poll(5, SECONDS))
    }

    @Test fun reconnectSkipsAndFails() {
        s.shutdown()
        val m = ConnectionManager(s.url("/").uri())
        val q = LinkedBlockingQueue<String>()
        // With the server down, the first run is skipped outright. The second run emits an
        // attempt, and because it is the first, the listener sets skipReconnect, so no connect
        // follows. The third run emits a second attempt and leaves skipReconnect false, so the
        // failed connect yields reconnect_error.
        m.on("reconnect_attempt") { q += "a"; m.skipReconnect = q.size == 1 }
        m.on("reconnect_error") { q += "e" }
        m.on("reconnect") { q += "r" }
        val r = DispatchTask(16, ReconnectTask(m))
        m.skipReconnect = true
        r.run()
        m.skipReconnect = false
        r.run()
        m.skipReconnect = false
        r.run()
        assertEquals(listOf("a", "a", "e"), List(3) { q.poll(5, SECONDS) })
        // No reconnect or further event may arrive afterwards.
        assertNull(q.poll(300, MILLISECONDS))
    }

    @Test fun pairedTaskSendsThenDrains() {
        val t = opened(SocketTransport(s.url("/").uri())) { open() }
        val l = CountDownLatch(1)
        var th = ""
        t.on("drain") { th = Thread.currentThread().name; l.countDown() }
        DispatchTask(14, PairedTask(20, t, arrayOf(EnginePacket("message", "hi")))).run()
        // Engine.IO prefixes a message packet with 4; drain must then fire on EventThread and
        // leave the transport writable.
        assertEquals("4hi", got.poll(5, SECONDS))
        assertTrue(l.await(5, SECONDS))
        assertEquals("EventThread", th)
        assertTrue(t.writable)
    }

    @Test fun pingTimeoutCloses() {
        val k = opened(EngineSocket(s.url("/").uri())) { open() }
        val r = ArrayList<Any?>()
        k.on("close") { r += it[0] }
        val d = DispatchTask(18, PingTimeoutTask(k))
        // Two dispatches must still give a single close event, with reason "ping timeout", and the
        // server must see the close.
        d.run()
        d.run()
        assertEquals("closed", got.poll(5, SECONDS))
        assertEquals(4, k.readyState)
        assertEquals(listOf("ping timeout"), r)
    }

    @Test fun upgradeSwitchesTransport() {
        val t = opened(SocketTransport(s.url("/").uri())) { open() }
        val k = EngineSocket(t.uri)
        k.readyState = 2
        k.upgrading = true
        k.writeBuffer += EnginePacket("message", "hi")
        var up: Any? = null
        var c = false
        k.on("upgrade") { up = it[0] }
        val u = UpgradeState(k, arrayOf(t), arrayOf(Runnable { c = true }), booleanArrayOf(false))
        EventLoop.nextTick(DispatchTask(19, EngineTask(u)))
        // The upgrade packet 5 must reach the server before the buffered message is flushed.
        assertEquals(listOf("5", "4hi"), List(2) { got.poll(5, SECONDS) })
        val l = CountDownLatch(1)
        // The checks below expect the task's work to be done by the time this later tick runs.
        EventLoop.nextTick { l.countDown() }
        assertTrue(l.await(5, SECONDS))
        assertTrue(c)
        assertSame(t, k.transport)
        assertSame(t, up)
        assertNull(u.transport[0])
        assertFalse(k.upgrading)
    }

    @Test fun upgradeSkipsWhenFailedOrClosed() {
        for (f in listOf(true, false)) {
            val k = EngineSocket(URI("ws://localhost/"))
            // A failed probe (flag true) and a closed socket (readyState 4) must both leave things
            // untouched: no callback, no transport set, and the candidate still held.
            if (!f) k.readyState = 4
            val t = SocketTransport(k.uri)
            var c = false
            val u = UpgradeState(k, arrayOf(t), arrayOf(Runnable { c = true }), booleanArrayOf(f))
            DispatchTask(19, EngineTask(u)).run()
            assertFalse(c)
            assertNull(k.transport)
            assertSame(t, u.transport[0])
        }
    }

    @Test fun pollingDrainDirectAndViaEngineTask() {
        val p = PollingTransport()
        val q = PollingTransport()
        var n = 0
        p.on("drain") { n++ }
        DispatchTask(20, p).run()
        DispatchTask(21, EngineTask(DispatchTask(20, q))).run()
        assertTrue(p.writable && q.writable)
        // Only p has a drain listener, so n counts p's single drain; q becoming writable shows
        // that the EngineTask-wrapped path completes too.
        assertEquals(1, n)
    }

    @Test fun transportCloseReported() {
        val t = SocketTransport(URI("ws://localhost/"))
        var st = 0
        // readyState is read inside the listener, so 3 is the state at the moment close is
        // emitted.
        t.on("close") { st = t.readyState }
        DispatchTask(22, CallbackTask(0, t)).run()
        assertEquals(3, st)
    }
}
