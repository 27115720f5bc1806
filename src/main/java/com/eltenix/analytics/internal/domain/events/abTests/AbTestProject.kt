/*
 * Maps an abTestProject row, which holds a project id, a version number and optional user
 * properties, to a model and back.
 */
package com.eltenix.analytics.internal.domain.events.abTests

import com.eltenix.analytics.internal.backend.repository.CountryProperties
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import org.json.JSONObject

internal data class AbTestProject(
    var id: Long,
    var projectId: Long,
    var version: Long,
    var customUserPropertiesOptional: CountryProperties?
) : DbModel {
    override fun getIdKey() = id

    override fun updateKey(id: Long) {
        this.id = id
    }

    /**
     * customUserPropertiesOptional is stored under userProperties as {"country":...} text, or as
     * SQL NULL when absent, so updateData must read the same key.
     */
    override fun toList() = listOf(
        EventParam("projectId", SqlValue.LongValue(projectId)),
        EventParam("version", SqlValue.LongValue(version)),
        EventParam(
            "userProperties",
            SqlValue.StringOrNull(customUserPropertiesOptional?.let { JSONObject().put("country", it.country).toString() })
        )
    )

    /**
     * A NULL userProperties column reads back as null. Non-null text must be a JSON object with a
     * country key, or JSONException stops the loop after the keys already applied.
     */
    override fun updateData(data: List<EventParam>) = data.forEach {
        when (it.key) {
            "projectId" -> projectId = (it.value as SqlValue.LongValue).value
            "version" -> version = (it.value as SqlValue.LongValue).value
            "userProperties" -> customUserPropertiesOptional =
                (it.value as SqlValue.StringOrNull).value?.let { json -> CountryProperties(JSONObject(json).getString("country")) }
        }
    }
}
