/*
 * Maps a levelResource row, a named amount with a LevelResourceType for a user, to a model and
 * back.
 */
package com.eltenix.analytics.internal.domain.events.currencyAccrual

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

internal data class LevelResource(
    var id: Long,
    var userId: Long,
    var type: LevelResourceType,
    var name: String,
    var amount: Long
) : DbModel {
    override fun getIdKey() = id

    override fun updateKey(id: Long) {
        this.id = id
    }

    /**
     * type is written as its id field, not its ordinal, so SPENT is stored as 1.
     */
    override fun toList() = listOf(
        EventParam("userId", SqlValue.LongValue(userId)),
        EventParam("type", SqlValue.LongValue(type.id)),
        EventParam("name", SqlValue.StringValue(name)),
        EventParam("amount", SqlValue.LongValue(amount))
    )

    /**
     * type is found by matching the stored id across LevelResourceType.values(). A number with no
     * match makes first throw NoSuchElementException.
     */
    override fun updateData(data: List<EventParam>) = data.forEach { param ->
        when (param.key) {
            "userId" -> userId = (param.value as SqlValue.LongValue).value
            "type" -> type = LevelResourceType.values().first { it.id == (param.value as SqlValue.LongValue).value }
            "name" -> name = (param.value as SqlValue.StringValue).value
            "amount" -> amount = (param.value as SqlValue.LongValue).value
        }
    }
}
