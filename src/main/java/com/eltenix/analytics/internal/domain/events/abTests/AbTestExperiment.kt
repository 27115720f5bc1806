/*
 * Maps an abTestExperiments row to an experiment model, with ids and timestamps as longs, a
 * testing flag, a string list and a JSON object. The two structured fields are kept as JSON text
 * in the table: toList writes them and updateData parses them back.
 */
package com.eltenix.analytics.internal.domain.events.abTests

import com.eltenix.analytics.internal.backend.repository.json.AbTestParametersParser
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import org.json.JSONArray
import org.json.JSONObject

internal data class AbTestExperiment(
    var id: Long,
    var projectId: Long,
    var experimentId: Long,
    var creationDate: Long,
    var updateDate: Long,
    var completionDate: Long,
    var testingNow: Boolean,
    var parameters: List<String>,
    var conditions: JSONObject
) : DbModel {
    override fun getIdKey() = id

    override fun updateKey(id: Long) {
        this.id = id
    }

    /**
     * testingNow is stored under the column name isTesting, so both lists must use that key.
     * parameters becomes JSON array text, so ["a","b"] is stored as that string, and conditions is
     * stored as its JSONObject text.
     */
    override fun toList() = listOf(
        EventParam("projectId", SqlValue.LongValue(projectId)),
        EventParam("experimentId", SqlValue.LongValue(experimentId)),
        EventParam("creationDate", SqlValue.LongValue(creationDate)),
        EventParam("updateDate", SqlValue.LongValue(updateDate)),
        EventParam("completionDate", SqlValue.LongValue(completionDate)),
        EventParam("isTesting", SqlValue.BooleanValue(testingNow)),
        EventParam("parameters", SqlValue.StringValue(JSONArray(parameters).toString())),
        EventParam("conditions", SqlValue.StringValue(conditions.toString()))
    )

    /**
     * Parses the text columns back, parameters through AbTestParametersParser and conditions
     * through parse. Malformed JSON in either throws JSONException, and that stops the loop after
     * the keys already applied.
     */
    override fun updateData(data: List<EventParam>) = data.forEach {
        when (it.key) {
            "projectId" -> projectId = (it.value as SqlValue.LongValue).value
            "experimentId" -> experimentId = (it.value as SqlValue.LongValue).value
            "creationDate" -> creationDate = (it.value as SqlValue.LongValue).value
            "updateDate" -> updateDate = (it.value as SqlValue.LongValue).value
            "completionDate" -> completionDate = (it.value as SqlValue.LongValue).value
            "isTesting" -> testingNow = (it.value as SqlValue.BooleanValue).value
            "parameters" -> parameters =
                AbTestParametersParser().parse(JSONArray((it.value as SqlValue.StringValue).value))
            "conditions" -> conditions = parse((it.value as SqlValue.StringValue).value)
        }
    }

    companion object {
        /** Throws JSONException on text that is not a JSON object. */
        fun parse(conditions: String) = JSONObject(conditions)
    }
}
