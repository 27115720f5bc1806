/*
 * Maps a subscriptions row, a project id with one boolean flag, to a model and back.
 */
package com.eltenix.analytics.internal.domain.events.correncyPayment

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

internal data class Subscription(var id: Long, var projectId: Long, var alreadySendRestoreEvent: Boolean) : DbModel {
    override fun getIdKey() = id

    override fun updateKey(id: Long) {
        this.id = id
    }

    /**
     * When Database writes the flag, it becomes 1 or 0 in an INTEGER column.
     */
    override fun toList() = listOf(
        EventParam("projectId", SqlValue.LongValue(projectId)),
        EventParam("alreadySendRestoreEvent", SqlValue.BooleanValue(alreadySendRestoreEvent))
    )

    /**
     * Unknown keys are ignored, and a flag that does not arrive as a BooleanValue throws
     * ClassCastException.
     */
    override fun updateData(data: List<EventParam>) = data.forEach {
        when (it.key) {
            "projectId" -> projectId = (it.value as SqlValue.LongValue).value
            "alreadySendRestoreEvent" -> alreadySendRestoreEvent = (it.value as SqlValue.BooleanValue).value
        }
    }
}
