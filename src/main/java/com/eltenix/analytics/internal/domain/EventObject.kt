/*
 * Maps an events row, a user id with a json string, to a model and back; json is kept as text and
 * is not parsed here.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.Record
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

internal data class EventObject(var id: Long, var userId: Long, var json: String) : DbModel {
    override fun getIdKey() = id

    override fun updateKey(id: Long) {
        this.id = id
    }

    override fun toList() = listOf(
        EventParam("userId", SqlValue.LongValue(userId)),
        EventParam("json", SqlValue.StringValue(json))
    )

    /**
     * Unknown keys are skipped, and each known key must carry the SqlValue class that toList
     * writes for it, or the cast throws.
     */
    override fun updateData(data: List<EventParam>) = data.forEach {
        when (it.key) {
            "userId" -> userId = (it.value as SqlValue.LongValue).value
            "json" -> json = (it.value as SqlValue.StringValue).value
        }
    }

    companion object {
        /**
         * Needs a record that was selected with `_id`, userId and json.
         */
        fun init(record: Record) = EventObject(
            (record.get("_id") as SqlValue.LongValue).value,
            (record.get("userId") as SqlValue.LongValue).value,
            (record.get("json") as SqlValue.StringValue).value
        )
    }
}
