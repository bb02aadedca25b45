/*
 * One shared single-thread executor, so submitted work runs in submission order.
 */
package executors

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object KycExecutors {
    val background: ExecutorService = Executors.newSingleThreadExecutor()
}
