/*
 * Model-level storage: its calls take DbModels and where values instead of table names, and getAll
 * returns DbModels for the listed columns.
 */
package com.eltenix.analytics.internal.storage

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.sqlite.DeletePattern
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter

internal interface IRepository {
    fun insert(dbModel: DbModel)
    fun update(whereValues: List<EventParam>, dbModel: DbModel): Int?
    fun delete(dbModels: List<DbModel>, whereValues: List<EventParam>, removerPattern: DeletePattern): Int
    fun deleteAll()
    fun getAll(selectParameter: List<SelectParameter>): MutableList<DbModel>
}
