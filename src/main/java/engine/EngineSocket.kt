/*
 * Drives one engine connection over a SocketTransport. open marks the socket opening, installs a
 * new transport through setTransport and starts it. The transport's open event then marks the
 * socket open, re-emits open and flushes; drain flushes again, error is re-emitted, and close ends
 * in onClose. Packets wait in writeBuffer until flush finds the transport writable, the socket not
 * closed and no upgrade running.
 */
package engine

import io.socket.emitter.Emitter
import java.net.URI
import java.util.logging.Logger
import packets.EnginePacket
import transports.SocketTransport

class EngineSocket(val uri: URI) : Emitter() {
    companion object {
        val logger: Logger = Logger.getLogger(EngineSocket::class.java.name)

        @JvmStatic
        fun setTransport(socket: EngineSocket, transport: SocketTransport?) {
            // off() drops every listener from the old transport, so events from a replaced
            // transport no longer reach this socket.
            socket.transport?.off()
            socket.transport = transport
            // A null transport only detaches the old one.
            transport ?: return
            transport.on("open") {
                socket.readyState = 2
                socket.emit("open")
                socket.flush()
            }
            transport.on("error") { socket.emit("error", it[0]) }
            transport.on("drain") { socket.flush() }
            transport.on("close") { socket.onClose("transport close", null) }
        }
    }

    // 1 opening, 2 open, 3 closing, 4 closed
    var readyState = 0
    /**
     * While true, flush holds packets back.
     */
    var upgrading = false
    var transport: SocketTransport? = null
    val writeBuffer = ArrayList<EnginePacket>()

    fun open() {
        readyState = 1
        val t = SocketTransport(uri)
        setTransport(this, t)
        t.open()
    }

    fun flush() {
        val t = transport
        if (readyState != 4 && t != null && t.writable && !upgrading && writeBuffer.isNotEmpty()) {
            // The buffer is copied and cleared before send, so packets queued during the send wait
            // for the next flush.
            val packets = writeBuffer.toTypedArray()
            writeBuffer.clear()
            t.send(packets)
        }
    }

    fun onClose(reason: String, error: Exception?) {
        // A second close is ignored, so close is emitted at most once.
        if (readyState == 4) return
        transport?.close()
        readyState = 4
        emit("close", reason, error)
    }
}
