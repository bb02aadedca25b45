/*
 * Wraps a FaceLiveFragment so it can be passed to a DispatchTask.
 */
package app.dispatch

class DelayCalcCallback(val fragment: FaceLiveFragment)
