package connpool

import connection.PooledConnection
import java.util.ArrayDeque

class ConnectionRecycler(val maxIdleConnections: Int, val keepAliveDurationNs: Long) {
    // Nullable elements so that DispatchTask's remove(longestIdleConnection) with a PooledConnection? compiles.
    val connections = ArrayDeque<PooledConnection?>()
    var cleanupRunning = false

    fun pruneAndGetAllocationCount(connection: PooledConnection, now: Long): Int {
        val refs = connection.allocations
        // A leaked (cleared) last allocation makes the connection immediately eligible for eviction.
        if (refs.removeAll { it.get() == null } && refs.isEmpty()) {
            connection.idleAtNanos = now - keepAliveDurationNs
        }
        return refs.size
    }
}
