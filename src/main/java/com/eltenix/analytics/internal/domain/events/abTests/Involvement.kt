/*
 * Pairs an involvement id with a group name, which AbTestExperimentState stores as JSON.
 */
package com.eltenix.analytics.internal.domain.events.abTests

internal data class Involvement(val id: Long, val group: String)
