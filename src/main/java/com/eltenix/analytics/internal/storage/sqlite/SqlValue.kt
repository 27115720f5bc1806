/*
 * Tags each column value with its Kotlin type, so Database can pick the matching ContentValues put
 * and Cursor getter; only StringOrNull may hold null.
 */
package com.eltenix.analytics.internal.storage.sqlite

internal sealed class SqlValue {
    data class StringValue(val value: String) : SqlValue()
    data class StringOrNull(val value: String?) : SqlValue()
    data class LongValue(val value: Long) : SqlValue()
    data class IntValue(val value: Int) : SqlValue()
    data class BooleanValue(val value: Boolean) : SqlValue()
}
