/*
 * Accrual kinds are stored by ordinal, so EARNED is 0 and BOUGHT is 1, and their order matters.
 */
package com.eltenix.analytics.external.analytics

enum class AccrualType {
    EARNED,
    BOUGHT
}

/** The AccrualType whose ordinal is [value]. */
internal fun getAccrualType(value: Long): AccrualType = AccrualType.values()[value.toInt()]
