/*
 * Logs the calling method's class and name; stackTrace[1] is the frame that called mark.
 */
package trace

import log.KycLogger

object VerifyTrace {
    fun mark() {
        val caller = Throwable().stackTrace[1]
        KycLogger.debug("VerifyTrace", caller.className + "." + caller.methodName)
    }
}
