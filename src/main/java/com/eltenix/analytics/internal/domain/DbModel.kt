/*
 * Gives storage one shape for every row type: a mutable `_id` plus columns listed as EventParams.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/** A row of one table: `toList` writes every column but `_id`, `updateData` reads them back. */
internal interface DbModel {
    fun getIdKey(): Long
    fun updateKey(id: Long)
    fun toList(): List<EventParam>
    fun updateData(data: List<EventParam>)

    /**
     * Column types come from each value's runtime class, so a StringOrNull column reads back as
     * StringOrNull even when it holds null. `_id` always comes first, as LongValue.
     */
    fun getModelColumnsTypes(): List<SelectParameter> =
        listOf(SelectParameter("_id", SqlValue.LongValue::class)) + toList().map { SelectParameter(it.key, it.value::class) }
}
