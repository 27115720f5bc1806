/*
 * Maps a reports row, which holds a user id, optional packagesJson text and a uuid, to a model and
 * back.
 */
package com.eltenix.analytics.internal.domain.events.reports

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/** [packages] is what [packagesJson] held when the report was read; only packagesJson is stored. */
internal data class ReportEvent(
    var id: Long,
    var userId: Long,
    var packagesJson: String?,
    val packages: List<ReportPackage>,
    var uuid: String
) : DbModel {
    override fun getIdKey() = id

    override fun updateKey(id: Long) {
        this.id = id
    }

    /**
     * packages has no column, and packagesJson goes through StringOrNull so that a null is stored
     * as SQL NULL.
     */
    override fun toList() = listOf(
        EventParam("userId", SqlValue.LongValue(userId)),
        EventParam("packagesJson", SqlValue.StringOrNull(packagesJson)),
        EventParam("uuid", SqlValue.StringValue(uuid))
    )

    /**
     * Unknown keys are ignored. packagesJson is copied as text and is not parsed, so packages
     * keeps the value it was built with.
     */
    override fun updateData(data: List<EventParam>) = data.forEach {
        when (it.key) {
            "userId" -> userId = (it.value as SqlValue.LongValue).value
            "packagesJson" -> packagesJson = (it.value as SqlValue.StringOrNull).value
            "uuid" -> uuid = (it.value as SqlValue.StringValue).value
        }
    }
}
