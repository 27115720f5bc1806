/*
 * Holds the country that AbTestProject stores as JSON in its userProperties column.
 */
package com.eltenix.analytics.internal.backend.repository

internal data class CountryProperties(val country: String)
