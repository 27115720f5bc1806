/*
 * Copies a JSON array's elements, in index order, into a list of strings.
 */
package com.eltenix.analytics.internal.backend.repository.json

import org.json.JSONArray

internal class AbTestParametersParser {
    fun parse(array: JSONArray): List<String> = (0 until array.length()).map { array.getString(it) }
}
