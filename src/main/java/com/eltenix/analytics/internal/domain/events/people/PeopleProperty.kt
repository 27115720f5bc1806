package com.eltenix.analytics.internal.domain.events.people

/** One property's JSON value as JSONObject.get gives it. */
internal data class PeopleProperty(val value: Any)
