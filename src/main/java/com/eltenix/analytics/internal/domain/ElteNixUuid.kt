/*
 * Maps an elteNixUuid row, which holds one uuid string, to a model and back.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.Record
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

internal data class ElteNixUuid(var id: Long, var uuid: String) : DbModel {
    override fun getIdKey() = id

    override fun updateKey(id: Long) {
        this.id = id
    }

    override fun toList() = listOf(EventParam("uuid", SqlValue.StringValue(uuid)))

    /**
     * Only the uuid key is read; other keys are skipped, and a uuid that is not a StringValue
     * throws.
     */
    override fun updateData(data: List<EventParam>) = data.forEach {
        when (it.key) {
            "uuid" -> uuid = (it.value as SqlValue.StringValue).value
        }
    }

    companion object {
        /**
         * Builds the model from a selected record, which must include `_id` and uuid.
         */
        fun init(record: Record) = ElteNixUuid(
            (record.get("_id") as SqlValue.LongValue).value,
            (record.get("uuid") as SqlValue.StringValue).value
        )
    }
}
