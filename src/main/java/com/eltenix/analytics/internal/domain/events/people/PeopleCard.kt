/*
 * Maps a peopleCards row to a model and back; the row holds a user's json text, a list of changed
 * keys and two flags.
 */
package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.internal.backend.repository.json.AbTestParametersParser
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import org.json.JSONArray

/** [properties] is what [json] held when the card was read; only json is stored. */
internal data class PeopleCard(
    var id: Long,
    var userId: Long,
    var json: String,
    val properties: Map<String, PeopleProperty>,
    var changedKeys: List<String>,
    var updated: Boolean,
    var cleared: Boolean
) : DbModel {
    override fun getIdKey() = id

    override fun updateKey(id: Long) {
        this.id = id
    }

    /**
     * properties has no column and is left out of the row. changedKeys is stored as JSON array
     * text, so ["name","age"] becomes that string, and updated and cleared become 1 or 0.
     */
    override fun toList() = listOf(
        EventParam("userId", SqlValue.LongValue(userId)),
        EventParam("json", SqlValue.StringValue(json)),
        EventParam("changedKeys", SqlValue.StringValue(JSONArray(changedKeys).toString())),
        EventParam("updated", SqlValue.BooleanValue(updated)),
        EventParam("cleared", SqlValue.BooleanValue(cleared))
    )

    /**
     * changedKeys is parsed back with AbTestParametersParser, so text that is not an array throws
     * JSONException. properties is never touched here.
     */
    override fun updateData(data: List<EventParam>) = data.forEach {
        when (it.key) {
            "userId" -> userId = (it.value as SqlValue.LongValue).value
            "json" -> json = (it.value as SqlValue.StringValue).value
            "changedKeys" -> changedKeys =
                AbTestParametersParser().parse(JSONArray((it.value as SqlValue.StringValue).value))
            "updated" -> updated = (it.value as SqlValue.BooleanValue).value
            "cleared" -> cleared = (it.value as SqlValue.BooleanValue).value
        }
    }
}
