/*
 * Maps a currencyAccrualResources row to a model and back; the row holds one named amount for a
 * user, with its source, timestamp and AccrualType.
 */
package com.eltenix.analytics.internal.domain.events.currencyAccrual

import com.eltenix.analytics.external.analytics.AccrualType
import com.eltenix.analytics.external.analytics.getAccrualType
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

internal data class CurrencyAccrualResource(
    var id: Long,
    var userId: Long,
    var type: AccrualType,
    var name: String,
    var amount: Long,
    var source: String,
    var timestamp: Long
) : DbModel {
    override fun getIdKey() = id

    override fun updateKey(id: Long) {
        this.id = id
    }

    /**
     * type is written as its ordinal, so EARNED is 0 and BOUGHT is 1, and reordering AccrualType
     * would change what stored rows mean.
     */
    override fun toList() = listOf(
        EventParam("userId", SqlValue.LongValue(userId)),
        EventParam("type", SqlValue.LongValue(type.ordinal.toLong())),
        EventParam("name", SqlValue.StringValue(name)),
        EventParam("amount", SqlValue.LongValue(amount)),
        EventParam("source", SqlValue.StringValue(source)),
        EventParam("timestamp", SqlValue.LongValue(timestamp))
    )

    /**
     * type is read back through getAccrualType, which indexes AccrualType.values(), so a stored
     * number outside 0..1 throws ArrayIndexOutOfBoundsException. Other unknown keys are ignored.
     */
    override fun updateData(data: List<EventParam>) = data.forEach {
        when (it.key) {
            "userId" -> userId = (it.value as SqlValue.LongValue).value
            "type" -> type = getAccrualType((it.value as SqlValue.LongValue).value)
            "name" -> name = (it.value as SqlValue.StringValue).value
            "amount" -> amount = (it.value as SqlValue.LongValue).value
            "source" -> source = (it.value as SqlValue.StringValue).value
            "timestamp" -> timestamp = (it.value as SqlValue.LongValue).value
        }
    }
}
