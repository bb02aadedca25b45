/*
 * Keeps the FaceLiveFragment a recording belongs to.
 */
package media

import app.dispatch.FaceLiveFragment

class RecordListener(val fragment: FaceLiveFragment)
