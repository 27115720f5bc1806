/*
 * With no where values, JEST_ONE clears the table and EXCEPT_ONE removes nothing.
 */
package com.eltenix.analytics.internal.storage.sqlite

/** JEST_ONE deletes the rows that match every where value; EXCEPT_ONE every row but those. */
internal enum class DeletePattern {
    JEST_ONE,
    EXCEPT_ONE
}
