/*
 * Creates every table on first open and carries out IDatabase calls on it. Writes turn EventParams
 * into ContentValues, with booleans stored as 1 or 0. Where values become an AND of "column = ?"
 * tests with string arguments, and reads rebuild each column as the SqlValue class named by its
 * SelectParameter. Column names in TABLES must match the keys that the DbModel classes emit.
 */
package com.eltenix.analytics.internal.storage.sqlite

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IDatabase

/** The SQLite file `eltenix.db` that holds every table. */
internal class Database(context: Context) : SQLiteOpenHelper(context, "eltenix.db", null, 1), IDatabase {

    /**
     * Runs only when the file does not exist yet. Each table gets `_id` as an autoincrement
     * primary key, and insert returns that key.
     */
    override fun onCreate(db: SQLiteDatabase) {
        TABLES.forEach { (name, columns) ->
            db.execSQL("CREATE TABLE $name (_id INTEGER PRIMARY KEY AUTOINCREMENT, $columns)")
        }
    }

    /**
     * The version is fixed at 1 and this method does nothing, so an edited TABLES only takes
     * effect in a newly created file.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    override fun insert(tableName: String, values: List<EventParam>): Long =
        writableDatabase.insert(tableName, null, contentValues(values))

    override fun update(tableName: String, whereValues: List<EventParam>, values: List<EventParam>): Int =
        writableDatabase.update(tableName, contentValues(values), whereClause(whereValues), whereArgs(whereValues))

    /**
     * EXCEPT_ONE negates the clause: where values [userId=5] give "NOT (userId = ?)" with ["5"],
     * which deletes the rows whose userId is not 5. With no where values the clause is "1", so
     * JEST_ONE deletes every row and EXCEPT_ONE deletes none.
     */
    override fun delete(tableName: String, whereValues: List<EventParam>, pattern: DeletePattern): Int {
        val clause = whereClause(whereValues)
        return writableDatabase.delete(
            tableName,
            if (pattern == DeletePattern.EXCEPT_ONE) "NOT ($clause)" else clause,
            whereArgs(whereValues)
        )
    }

    override fun select(
        tableName: String,
        selectParameters: List<SelectParameter>,
        whereValues: List<EventParam>
    ): MutableList<Record> {
        // The projection keeps the order of selectParameters, so cursor index i matches parameter
        // i in read.
        val columns = selectParameters.map { it.key }.toTypedArray()
        // use closes the cursor even when reading throws.
        readableDatabase.query(tableName, columns, whereClause(whereValues), whereArgs(whereValues), null, null, null)
            .use { cursor ->
                val records = ArrayList<Record>()
                while (cursor.moveToNext()) {
                    records.add(Record(selectParameters.withIndex().associate { (i, p) -> p.key to read(cursor, i, p) }))
                }
                return records
            }
    }

    /**
     * BooleanValue, and any other class, falls to the last branch, where nonzero means true. A
     * NULL in a column read as StringValue fails the non-null constructor, so nullable columns
     * need StringOrNull.
     */
    private fun read(cursor: Cursor, index: Int, parameter: SelectParameter): SqlValue = when (parameter.type) {
        SqlValue.StringValue::class -> SqlValue.StringValue(cursor.getString(index))
        SqlValue.StringOrNull::class -> SqlValue.StringOrNull(cursor.getString(index))
        SqlValue.LongValue::class -> SqlValue.LongValue(cursor.getLong(index))
        SqlValue.IntValue::class -> SqlValue.IntValue(cursor.getInt(index))
        else -> SqlValue.BooleanValue(cursor.getInt(index) != 0)
    }

    /**
     * Booleans are put as 1 or 0 to match the INTEGER columns, and a StringOrNull holding null
     * puts SQL NULL.
     */
    private fun contentValues(values: List<EventParam>) = ContentValues().apply {
        values.forEach { (key, value) ->
            when (value) {
                is SqlValue.StringValue -> put(key, value.value)
                is SqlValue.StringOrNull -> put(key, value.value)
                is SqlValue.LongValue -> put(key, value.value)
                is SqlValue.IntValue -> put(key, value.value)
                is SqlValue.BooleanValue -> put(key, if (value.value) 1 else 0)
            }
        }
    }

    /** Every where value must match; with none, "1" matches every row. */
    private fun whereClause(whereValues: List<EventParam>) =
        whereValues.joinToString(" AND ") { "${it.key} = ?" }.ifEmpty { "1" }

    /**
     * Passes each value through ContentValues so it binds as the same text it is stored as; for
     * example, BooleanValue(true) binds as "1". Values are looked up by key, so two where values
     * with the same key both bind the later value.
     */
    private fun whereArgs(whereValues: List<EventParam>): Array<String?> {
        val values = contentValues(whereValues)
        return whereValues.map { values.getAsString(it.key) }.toTypedArray()
    }

    private companion object {
        /**
         * Maps each table name to its column definitions, without `_id`, which onCreate prepends.
         * Long, Int and Boolean values all use INTEGER columns.
         */
        val TABLES = mapOf(
            "projects" to "appKey TEXT",
            "users" to "projectId INTEGER, customUserId TEXT",
            "deviceIdentifiers" to "deviceId TEXT, advertisingId TEXT",
            "events" to "userId INTEGER, json TEXT",
            "reports" to "userId INTEGER, packagesJson TEXT, uuid TEXT",
            "currencyAccrualResources" to
                "userId INTEGER, type INTEGER, name TEXT, amount INTEGER, source TEXT, timestamp INTEGER",
            "levelResource" to "userId INTEGER, type INTEGER, name TEXT, amount INTEGER",
            "paymentMarks" to "projectId INTEGER, orderId TEXT",
            "tutorialMarkEntry" to "userId INTEGER, step INTEGER",
            "peopleCards" to "userId INTEGER, json TEXT, changedKeys TEXT, updated INTEGER, cleared INTEGER",
            "sdkTools" to "trackingAvailable INTEGER",
            "elteNixUuid" to "uuid TEXT",
            "subscriptions" to "projectId INTEGER, alreadySendRestoreEvent INTEGER",
            "abTestProject" to "projectId INTEGER, version INTEGER, userProperties TEXT",
            "abTestExperiments" to "projectId INTEGER, experimentId INTEGER, creationDate INTEGER, " +
                "updateDate INTEGER, completionDate INTEGER, isTesting INTEGER, parameters TEXT, conditions TEXT",
            "abTestExperimentsState" to "userId INTEGER, experimentId INTEGER, runAbility INTEGER, involvement TEXT"
        )
    }
}
