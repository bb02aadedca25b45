/*
 * Wraps the FaceLiveFragment that a DispatchTask with id 1 acts on.
 */
package app.dispatch

class DetectStartCallback(val owner: FaceLiveFragment)
