/*
 * Maps keys to weakly tracked references and owns the queue they enqueue on.
 */
package core

import java.lang.ref.ReferenceQueue
import java.util.concurrent.ConcurrentHashMap
import refs.TrackedReference

class ReferenceWatcher {
    val queue = ReferenceQueue<Any>()
    val watched = ConcurrentHashMap<String, TrackedReference>()

    fun onCleared(ref: TrackedReference) {
        // Removes the entry only while the key still maps to this exact reference.
        watched.remove(ref.key, ref)
    }
}
