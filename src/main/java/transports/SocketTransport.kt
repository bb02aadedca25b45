/*
 * Carries engine packets over an OkHttp WebSocket to uri, with a CallbackTask as the listener that
 * marks it open and writable. send clears writable, writes each packet as one text frame and then
 * runs a DispatchTask with id 24. close sends a normal close when a socket exists.
 */
package transports

import app.dispatch.DispatchTask
import callback.CallbackTask
import io.socket.emitter.Emitter
import java.net.URI
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import packets.EnginePacket

class SocketTransport(val uri: URI) : Emitter() {
    companion object {
        /**
         * One client shared by every transport.
         */
        private val client = OkHttpClient()
        /**
         * A type's index in this list is its wire digit, so message is sent as 4; a type not in
         * the list encodes as -1.
         */
        private val types = listOf("open", "close", "ping", "pong", "message", "upgrade", "noop")
    }

    var writable = false

    // 1 opening, 2 open, 3 closed
    var readyState = 0
    var ws: WebSocket? = null

    fun open() {
        readyState = 1
        ws = client.newWebSocket(Request.Builder().url(uri.toString()).build(), CallbackTask(0, this))
    }

    fun send(packets: Array<EnginePacket>) {
        // Keeps EngineSocket.flush from sending again until writable is set back to true.
        writable = false
        // engine.io text encoding: the type's code digit, then the data
        for (p in packets) ws?.send("${types.indexOf(p.type)}${p.data ?: ""}")
        DispatchTask(24, this).run()
    }

    fun close() {
        ws?.close(1000, null)
    }
}
