/*
 * Maps a deviceIdentifiers row, holding a device id and an optional advertising id, to a model and
 * back.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.Record
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

internal data class DeviceIdentifiers(var id: Long, var deviceId: String, var advertisingId: String?) : DbModel {
    override fun getIdKey() = id

    override fun updateKey(id: Long) {
        this.id = id
    }

    /**
     * advertisingId goes through StringOrNull, so a missing advertising id is stored as SQL NULL.
     */
    override fun toList() = listOf(
        EventParam("deviceId", SqlValue.StringValue(deviceId)),
        EventParam("advertisingId", SqlValue.StringOrNull(advertisingId))
    )

    /**
     * Keys it does not know are ignored, and a value of the wrong SqlValue class throws
     * ClassCastException.
     */
    override fun updateData(data: List<EventParam>) = data.forEach {
        when (it.key) {
            "deviceId" -> deviceId = (it.value as SqlValue.StringValue).value
            "advertisingId" -> advertisingId = (it.value as SqlValue.StringOrNull).value
        }
    }

    companion object {
        /**
         * The record must hold `_id`, deviceId and advertisingId with these classes, or a cast
         * throws.
         */
        fun init(record: Record) = DeviceIdentifiers(
            (record.get("_id") as SqlValue.LongValue).value,
            (record.get("deviceId") as SqlValue.StringValue).value,
            (record.get("advertisingId") as SqlValue.StringOrNull).value
        )
    }
}
