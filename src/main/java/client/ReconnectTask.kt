/*
 * Carries the ConnectionManager that CallbackTask.call emits reconnect events on.
 */
package client

class ReconnectTask(val manager: ConnectionManager)
