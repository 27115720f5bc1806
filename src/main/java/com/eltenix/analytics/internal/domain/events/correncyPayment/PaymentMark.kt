/*
 * Maps a paymentMarks row, an order id string under a project id, to a model and back.
 */
package com.eltenix.analytics.internal.domain.events.correncyPayment

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

internal data class PaymentMark(var id: Long, var projectId: Long, var orderId: String) : DbModel {
    override fun getIdKey() = id

    override fun updateKey(id: Long) {
        this.id = id
    }

    /**
     * These keys match the paymentMarks columns that Database creates.
     */
    override fun toList() = listOf(
        EventParam("projectId", SqlValue.LongValue(projectId)),
        EventParam("orderId", SqlValue.StringValue(orderId))
    )

    /**
     * Unknown keys are ignored, and each known key must carry the class that toList writes for it.
     */
    override fun updateData(data: List<EventParam>) = data.forEach {
        when (it.key) {
            "projectId" -> projectId = (it.value as SqlValue.LongValue).value
            "orderId" -> orderId = (it.value as SqlValue.StringValue).value
        }
    }
}
