/*
 * Table-level storage calls in terms of column-named EventParams; Database implements them over
 * SQLite and matches where values by equality.
 */
package com.eltenix.analytics.internal.storage

import com.eltenix.analytics.internal.storage.sqlite.DeletePattern
import com.eltenix.analytics.internal.storage.sqlite.Record
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter

internal interface IDatabase {
    /** Returns the new row's `_id`. */
    fun insert(tableName: String, values: List<EventParam>): Long

    /** Returns the number of rows changed. */
    fun update(tableName: String, whereValues: List<EventParam>, values: List<EventParam>): Int

    /** Returns the number of rows deleted. */
    fun delete(tableName: String, whereValues: List<EventParam>, pattern: DeletePattern): Int

    /**
     * Returns one Record per matching row, holding only the requested columns, each read as its
     * SelectParameter type.
     */
    fun select(tableName: String, selectParameters: List<SelectParameter>, whereValues: List<EventParam>): MutableList<Record>
}
