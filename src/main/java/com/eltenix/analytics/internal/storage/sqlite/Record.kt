/*
 * Wraps one selected row; get returns null for a column that was not selected.
 */
package com.eltenix.analytics.internal.storage.sqlite

/** One row, by column name. */
internal class Record(val values: Map<String, SqlValue>) {
    fun get(key: String): SqlValue? = values[key]
}
