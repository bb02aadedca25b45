// Stand-in for Glide's RequestManager: only what this project calls.
package com.bumptech.glide

class RequestManager(val lifecycle: Lifecycle) {
    class Lifecycle {
        val listeners = HashSet<Any>()

        fun addListener(listener: Any) {
            listeners.add(listener)
        }
    }
}
