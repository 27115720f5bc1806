/*
 * Maps the sdkTools row, which holds one tracking flag, to a model and back.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.Record
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

internal data class SdkTools(var id: Long, var trackingAvailable: Boolean) : DbModel {
    override fun getIdKey() = id

    override fun updateKey(id: Long) {
        this.id = id
    }

    /**
     * The flag is written as a BooleanValue, which Database stores as 1 or 0 in an INTEGER column.
     */
    override fun toList() = listOf(EventParam("trackingAvailable", SqlValue.BooleanValue(trackingAvailable)))

    override fun updateData(data: List<EventParam>) = data.forEach {
        when (it.key) {
            "trackingAvailable" -> trackingAvailable = (it.value as SqlValue.BooleanValue).value
        }
    }

    companion object {
        /**
         * Database reads any nonzero integer back as true, so a stored 2 still gives
         * trackingAvailable true.
         */
        fun init(record: Record) = SdkTools(
            (record.get("_id") as SqlValue.LongValue).value,
            (record.get("trackingAvailable") as SqlValue.BooleanValue).value
        )
    }
}
