/*
 * Maps a users row, which links a custom user id string to a project id, to a model and back.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.Record
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

internal data class User(var id: Long, var projectId: Long, var customUserId: String) : DbModel {
    override fun getIdKey() = id

    override fun updateKey(id: Long) {
        this.id = id
    }

    /**
     * These keys match the projectId and customUserId columns that Database creates, so renaming
     * one here breaks both reads and writes.
     */
    override fun toList() = listOf(
        EventParam("projectId", SqlValue.LongValue(projectId)),
        EventParam("customUserId", SqlValue.StringValue(customUserId))
    )

    /**
     * Unknown keys are ignored, and a mismatched SqlValue class throws.
     */
    override fun updateData(data: List<EventParam>) = data.forEach {
        when (it.key) {
            "projectId" -> projectId = (it.value as SqlValue.LongValue).value
            "customUserId" -> customUserId = (it.value as SqlValue.StringValue).value
        }
    }

    companion object {
        /**
         * The record must hold `_id`, projectId and customUserId.
         */
        fun init(record: Record) = User(
            (record.get("_id") as SqlValue.LongValue).value,
            (record.get("projectId") as SqlValue.LongValue).value,
            (record.get("customUserId") as SqlValue.StringValue).value
        )
    }
}
