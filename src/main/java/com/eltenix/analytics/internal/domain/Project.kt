/*
 * Maps a projects row, which holds one app key string, to a model and back.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.Record
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

internal data class Project(var id: Long, var appKey: String) : DbModel {
    override fun getIdKey() = id

    override fun updateKey(id: Long) {
        this.id = id
    }

    override fun toList() = listOf(EventParam("appKey", SqlValue.StringValue(appKey)))

    /**
     * Keys other than appKey are ignored, so a partial list updates only the fields it names.
     */
    override fun updateData(data: List<EventParam>) = data.forEach {
        when (it.key) {
            "appKey" -> appKey = (it.value as SqlValue.StringValue).value
        }
    }

    companion object {
        /**
         * Reads `_id` and appKey from a record, and a cast throws if either is absent.
         */
        fun init(record: Record) = Project(
            (record.get("_id") as SqlValue.LongValue).value,
            (record.get("appKey") as SqlValue.StringValue).value
        )
    }
}
