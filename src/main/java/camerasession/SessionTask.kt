/*
 * Holds one Handler that a DispatchTask with id 4 invokes.
 */
package camerasession

class SessionTask(val handler: Handler) {
    fun interface Handler {
        fun handle()
    }
}
