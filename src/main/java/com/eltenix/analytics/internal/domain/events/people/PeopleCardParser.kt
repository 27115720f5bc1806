/*
 * Turns a JSON object's text into a map from each top-level key to its raw value; text that is not
 * an object throws JSONException.
 */
package com.eltenix.analytics.internal.domain.events.people

import org.json.JSONObject

internal object PeopleCardParser {
    fun parse(json: String): Map<String, PeopleProperty> {
        val jsonObject = JSONObject(json)
        return jsonObject.keys().asSequence().associateWith { PeopleProperty(jsonObject.get(it)) }
    }
}
