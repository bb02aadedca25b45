/*
 * Small helpers: one forwards a fragment event with its activity to KycReporter.trackEvent, which
 * only logs, and one joins two strings with two numbers.
 */
package util

import android.app.Fragment
import report.KycReporter

object Helpers {
    fun reportFragmentEvent(fragment: Fragment, reporter: KycReporter, event: String, value: String?, props: Map<String, Any>?) {
        KycReporter.trackEvent(fragment.activity, event, value, props)
    }

    /**
     * formatPair("w", "h", 1, 2) gives "w1h2".
     */
    fun formatPair(a: String, b: String, x: Int, y: Int) = a + x + b + y
}
