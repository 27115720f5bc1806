package com.eltenix.analytics.internal.storage

import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/** One column's name and value. */
internal data class EventParam(val key: String, val value: SqlValue)
