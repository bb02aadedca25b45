/*
 * A weak reference tagged with a key, enqueued on the given queue once cleared.
 */
package refs

import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

class TrackedReference(referent: Any, val key: String, queue: ReferenceQueue<Any>) : WeakReference<Any>(referent, queue)
