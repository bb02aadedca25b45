/*
 * Keeps a single TextView reference.
 */
package widget

import android.widget.TextView

class TextHolder(val textView: TextView)
