/*
 * Acts both as the OkHttp WebSocket listener of a SocketTransport and as the completion callback
 * of a reconnect attempt, depending on what subject holds. As a listener, it marks the transport
 * open and writable, answers a peer close with a normal close, queues a DispatchTask on the event
 * loop once closed, and turns failures into error events. ConnectionManager.open calls call with
 * null on success or with the error.
 */
package callback

import app.dispatch.DispatchTask
import client.ReconnectTask
import eventloop.EventLoop
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import transports.SocketTransport

class CallbackTask(val id: Int, val subject: Any?) : WebSocketListener() {
    // Reconnect open callback: subject is the DispatchTask(16, ReconnectTask).
    fun call(err: Exception?) {
        // Throws ClassCastException unless subject is a DispatchTask whose target is a
        // ReconnectTask.
        val manager = ((subject as DispatchTask).target as ReconnectTask).manager
        if (err != null) manager.emit("reconnect_error", err) else manager.emit("reconnect")
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        val transport = subject as SocketTransport
        transport.ws = webSocket
        // 2 is the open state in SocketTransport's readyState numbering.
        transport.readyState = 2
        // A writable transport lets EngineSocket.flush send, and the open event below makes
        // EngineSocket flush at once.
        transport.writable = true
        transport.emit("open")
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        // Status 1000 is a normal closure, completing the close handshake the peer started.
        webSocket.close(1000, null)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        // Moves the close handling off OkHttp's thread onto the single event loop thread.
        EventLoop.nextTick(DispatchTask(22, this))
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        (subject as SocketTransport).emit("error", Exception(t))
    }
}
