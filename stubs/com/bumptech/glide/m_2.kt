// Stand-in for Glide's obfuscated request manager: only what this project calls.
package com.bumptech.glide

class m_2(val c: Lifecycle) {
    class Lifecycle {
        val listeners = HashSet<Any>()

        fun a(listener: Any) {
            listeners.add(listener)
        }
    }
}
