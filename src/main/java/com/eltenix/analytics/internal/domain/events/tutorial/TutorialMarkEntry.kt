/*
 * Maps a tutorialMarkEntry row, a user id and a step number, to a model and back.
 */
package com.eltenix.analytics.internal.domain.events.tutorial

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

internal data class TutorialMarkEntry(var id: Long, var userId: Long, var step: Int) : DbModel {
    override fun getIdKey() = id

    override fun updateKey(id: Long) {
        this.id = id
    }

    /**
     * step is the only IntValue column in these models, and Database reads it back with
     * Cursor.getInt.
     */
    override fun toList() = listOf(
        EventParam("userId", SqlValue.LongValue(userId)),
        EventParam("step", SqlValue.IntValue(step))
    )

    /**
     * Unknown keys are ignored, and step must arrive as an IntValue, not a LongValue.
     */
    override fun updateData(data: List<EventParam>) = data.forEach {
        when (it.key) {
            "userId" -> userId = (it.value as SqlValue.LongValue).value
            "step" -> step = (it.value as SqlValue.IntValue).value
        }
    }
}
