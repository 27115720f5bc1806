/*
 * Level resource kinds with fixed ids that LevelResource writes to its type column.
 */
package com.eltenix.analytics.internal.domain.events.currencyAccrual

internal enum class LevelResourceType(val id: Long) {
    EARNED(0),
    SPENT(1),
    BOUGHT(2)
}
