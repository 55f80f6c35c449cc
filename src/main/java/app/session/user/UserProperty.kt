/*
 * Pairs a property name with any value, which may be null.
 */
package app.session.user

data class UserProperty(val property: String, val value: Any?)
