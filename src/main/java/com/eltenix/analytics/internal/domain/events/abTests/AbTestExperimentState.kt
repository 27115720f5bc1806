/*
 * Maps an abTestExperimentsState row to a model and back; the row is keyed by user and experiment
 * ids and holds a flag and an optional Involvement.
 */
package com.eltenix.analytics.internal.domain.events.abTests

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import org.json.JSONObject

internal data class AbTestExperimentState(
    var id: Long,
    var userId: Long,
    var experimentId: Long,
    var runAbility: Boolean,
    var involvement: Involvement?
) : DbModel {
    override fun getIdKey() = id

    override fun updateKey(id: Long) {
        this.id = id
    }

    /**
     * involvement is written as JSON text such as {"id":3,"group":"B"}, or as SQL NULL when it is
     * null.
     */
    override fun toList() = listOf(
        EventParam("userId", SqlValue.LongValue(userId)),
        EventParam("experimentId", SqlValue.LongValue(experimentId)),
        EventParam("runAbility", SqlValue.BooleanValue(runAbility)),
        EventParam(
            "involvement",
            SqlValue.StringOrNull(involvement?.let { JSONObject().put("id", it.id).put("group", it.group).toString() })
        )
    )

    /**
     * A NULL involvement column gives null. Otherwise the text must be an object with id and group
     * keys, or JSONException is thrown.
     */
    override fun updateData(data: List<EventParam>) = data.forEach {
        when (it.key) {
            "userId" -> userId = (it.value as SqlValue.LongValue).value
            "experimentId" -> experimentId = (it.value as SqlValue.LongValue).value
            "runAbility" -> runAbility = (it.value as SqlValue.BooleanValue).value
            "involvement" -> involvement = (it.value as SqlValue.StringOrNull).value?.let { json ->
                JSONObject(json).let { o -> Involvement(o.getLong("id"), o.getString("group")) }
            }
        }
    }
}
