package report

import android.content.Context
import log.KycLogger

// Events are only logged: no analytics server is rebuilt.
class KycReporter {
    companion object {
        private val INSTANCE = KycReporter()

        fun getInstance() = INSTANCE

        fun trackEvent(context: Context?, event: String, value: String?, props: Map<String, Any>?) {
            KycLogger.info("KycReporter", "event=$event value=$value props=$props context=$context")
        }
    }
}
