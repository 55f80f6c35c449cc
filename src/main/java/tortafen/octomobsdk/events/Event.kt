/*
 * Immutable record pairing an analytics event name with its optional payload.
 */
package tortafen.octomobsdk.events

data class Event(val eventName: String, val data: Any? = null)
