/*
 * Stores the rows of one database table through IDatabase and mirrors them in an in-memory list of
 * DbModel objects. Each write first goes to the database and then applies the same change to the
 * list, so reads can be answered from memory. getAll fills the list from a select only while it is
 * empty, turning each Record into a domain object chosen by the table name. insert calls getAll
 * before its first write, so the list holds the whole table and not just the rows added since
 * start-up.
 */
package com.eltenix.analytics.internal.storage

import com.eltenix.analytics.external.analytics.getAccrualType
import com.eltenix.analytics.internal.backend.repository.CountryProperties
import com.eltenix.analytics.internal.backend.repository.json.AbTestParametersParser
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.domain.ElteNixUuid
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.SdkTools
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.abTests.AbTestExperiment
import com.eltenix.analytics.internal.domain.events.abTests.AbTestExperimentState
import com.eltenix.analytics.internal.domain.events.abTests.AbTestProject
import com.eltenix.analytics.internal.domain.events.abTests.Involvement
import com.eltenix.analytics.internal.domain.events.correncyPayment.PaymentMark
import com.eltenix.analytics.internal.domain.events.correncyPayment.Subscription
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualResource
import com.eltenix.analytics.internal.domain.events.currencyAccrual.LevelResource
import com.eltenix.analytics.internal.domain.events.currencyAccrual.LevelResourceType
import com.eltenix.analytics.internal.domain.events.people.PeopleCard
import com.eltenix.analytics.internal.domain.events.people.PeopleCardParser
import com.eltenix.analytics.internal.domain.events.people.PeopleProperty
import com.eltenix.analytics.internal.domain.events.reports.ReportEvent
import com.eltenix.analytics.internal.domain.events.reports.ReportPackage
import com.eltenix.analytics.internal.domain.events.tutorial.TutorialMarkEntry
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.storage.sqlite.DeletePattern
import com.eltenix.analytics.internal.storage.sqlite.Record
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * tableName picks both the table used in every database call and the kind of object getAll builds
 * from its rows.
 */
internal open class Repository(private val tableName: String, private val database: IDatabase) : IRepository {

    /**
     * Shared by every method here and returned directly by getAll, so callers receive this live
     * list rather than a snapshot. When it is empty, the next read goes back to the database.
     */
    internal var cache = ArrayList<DbModel>()

    /**
     * Appends a row to the table and to the cache, giving the model the key the database returned.
     */
    override fun insert(dbModel: DbModel) {
        // Loads the existing rows before adding. Otherwise the cache would hold only the new
        // model, and getAll would then skip the select because the cache is no longer empty.
        if (cache.size == 0) getAll(dbModel.getModelColumnsTypes())
        val id = database.insert(tableName, dbModel.toList())
        // The model gets its key before it is cached, so later deletes that match on getIdKey can
        // find it.
        dbModel.updateKey(id)
        cache.add(dbModel)
    }

    /**
     * Writes dbModel's values to the rows matching whereValues and returns the database result.
     * The cache is changed only when it already holds an entry equal to dbModel.
     */
    override fun update(whereValues: List<EventParam>, dbModel: DbModel): Int? {
        val result = database.update(tableName, whereValues, dbModel.toList())
        // indexOf uses the model's equals, so a model that is missing from the cache gives -1
        // here.
        val index = cache.indexOf(dbModel)
        // The database update above has already run, so -1 can come back even though rows were
        // changed.
        if (index == -1) return -1
        // The model is refreshed from its own toList values before it replaces the cached entry at
        // the same position.
        dbModel.updateData(dbModel.toList())
        cache[index] = dbModel
        return result
    }

    /**
     * Trims the cache to match the requested delete, then passes whereValues and the pattern to
     * the database and returns its count.
     */
    override fun delete(dbModels: List<DbModel>, whereValues: List<EventParam>, removerPattern: DeletePattern): Int {
        // For EXCEPT_ONE the cache keeps only entries whose key equals a given model's key. With
        // one model of key 5 and a cache of keys 3, 5 and 7, only 5 remains.
        if (removerPattern == DeletePattern.EXCEPT_ONE) {
            dbModels.forEach { dbModel ->
                val newCache = ArrayList<DbModel>()
                // The survivors are gathered into a new list first, then the cache is cleared and
                // refilled, so the cache is never changed while it is being filtered.
                cache.filter { it.getIdKey() == dbModel.getIdKey() }.forEach { newCache.add(it) }
                cache.clear()
                cache.addAll(newCache)
            }
        } else {
            // Any other pattern removes, for each given model, the first cached entry with the
            // same key. Models with no cached match are skipped.
            dbModels.forEach { dbModel ->
                cache.find { it.getIdKey() == dbModel.getIdKey() }?.let { cache.remove(it) }
            }
        }
        // The database delete uses only whereValues and the pattern, not dbModels, so which rows
        // go depends on those arguments.
        return database.delete(tableName, whereValues, removerPattern)
    }

    /**
     * The cache is cleared before the delete call, so it is empty even if the database call fails.
     */
    override fun deleteAll() {
        cache.clear()
        database.delete(tableName, listOf(), DeletePattern.JEST_ONE)
    }

    /**
     * Returns the cache, filling it from one select when it is empty. A filled cache is returned
     * as it is, and selectParameter is then ignored.
     */
    override fun getAll(selectParameter: List<SelectParameter>): MutableList<DbModel> {

        if (cache.size == 0) {
            val selectedData: MutableList<Record> = database.select(
                tableName,
                selectParameter,
                listOf()
            )
            // Built rows are held here first so that a failed conversion leaves the cache as it
            // was.
            val loaded = ArrayList<DbModel>()
            for (data in selectedData) {
                // Each test asks whether the literal name contains tableName, and the first match
                // wins. For example, the table name "events" matches the "events" branch, and so
                // would "event". A name that matches none of them throws
                // UnsupportedOperationException.
                val item: DbModel = when {
                    "projects".contains(tableName) -> Project.init(data)
                    "users".contains(tableName) -> User.init(data)
                    "deviceIdentifiers".contains(tableName) ->
                        DeviceIdentifiers.init(data)
                    "events".contains(tableName) ->
                        EventObject.init(data)
                    "reports".contains(tableName) -> {
                        // Report rows store their packages as a JSON object with a "packages"
                        // array. Each array element becomes one ReportPackage.
                        val packages = ArrayList<ReportPackage>()
                        // A null packagesJson leaves packages empty and still builds the
                        // ReportEvent with a null string.
                        val packageString = (data.get("packagesJson") as SqlValue.StringOrNull).value
                        packageString?.let { json ->
                            JSONObject(json).getJSONArray("packages").let { jsonArray ->
                                for (i in 0 until jsonArray.length()) {
                                    // Each element must be a JSON object. Any other element throws
                                    // here, outside the per-field try blocks, and stops the whole
                                    // load.
                                    jsonArray[i].let {
                                        it as JSONObject

                                        // Every field below is read on its own. A missing key or a
                                        // wrong type is logged and replaced by a default, so one
                                        // bad field does not drop the package.
                                        val language: String = try {
                                            it["language"] as String
                                        } catch (e: Exception) {
                                            Logger.error("", e)
                                            ""
                                        }
                                        // A missing key makes the get call throw. A JSON null is
                                        // not a Kotlin String, so the cast throws. Either way the
                                        // value becomes null.
                                        val appVersion: String? = try {
                                            it["appVersion"] as String?
                                        } catch (e: Exception) {
                                            Logger.error("", e)
                                            null
                                        }
                                        val appBuildVersion: String? = try {
                                            it["appBuildVersion"] as String?
                                        } catch (e: Exception) {
                                            Logger.error("", e)
                                            null
                                        }
                                        val sdkVersion: String = try {
                                            it["sdkVersion"] as String
                                        } catch (e: Exception) {
                                            Logger.error("", e)
                                            ""
                                        }
                                        // getLong also accepts numbers stored as strings. A value
                                        // it cannot read falls back to 0.
                                        val sdkCodeVersion: Long = try {
                                            it.getLong("sdkCodeVersion")
                                        } catch (e: Exception) {
                                            Logger.error("", e)
                                            0L
                                        }
                                        val engine: String = try {
                                            it["engine"] as String
                                        } catch (e: Exception) {
                                            Logger.error("", e)
                                            ""
                                        }

                                        // isNull is true for both a missing key and a JSON null,
                                        // so both give an empty string without logging.
                                        val installationSource: String = try {
                                            if (it.isNull("installationSource")) ""
                                            else it["installationSource"] as String
                                        } catch (e: Exception) {
                                            Logger.error("", e)
                                            ""
                                        }

                                        val bundle: String? = try {
                                            it["bundle"] as String?
                                        } catch (e: Exception) {
                                            Logger.error("", e)
                                            null
                                        }

                                        // A missing or non-array "events" value gives null for the
                                        // whole list rather than an empty list.
                                        val events: ArrayList<String>? = try {
                                            val eventsArrayJSON = it.getJSONArray("events")
                                            ArrayList<String>().also { array ->
                                                for (j in 0 until eventsArrayJSON.length()) {
                                                    // Elements of any JSON type are kept as text, so a
                                                    // nested object is stored as its JSON string.
                                                    eventsArrayJSON[j].let { event ->
                                                        array.add(event.toString())
                                                    }
                                                }
                                            }
                                        } catch (e: Exception) {
                                            Logger.error("", e)
                                            null
                                        }

                                        packages.add(
                                            ReportPackage(
                                                language,
                                                appVersion,
                                                appBuildVersion,
                                                sdkVersion,
                                                sdkCodeVersion,
                                                bundle,
                                                engine,
                                                installationSource,
                                                events
                                            )
                                        )
                                    }
                                }
                            }
                        }

                        // The key, userId and uuid are cast without fallback. A row with another
                        // value type throws ClassCastException and aborts the load.
                        val idLong =
                            (data.get("_id") as SqlValue.LongValue).value
                        val userId =
                            (data.get("userId") as SqlValue.LongValue).value
                        val uuid = (data.get("uuid") as SqlValue.StringValue).value
                        ReportEvent(
                            idLong, userId, packageString, packages,
                            uuid
                        )
                    }
                    "currencyAccrualResources".contains(tableName) -> {
                        val id = (data.get("_id") as SqlValue.LongValue).value
                        val userId = (data.get("userId") as SqlValue.LongValue).value
                        // The stored number is mapped back to an accrual type by getAccrualType.
                        val type =
                            getAccrualType((data.get("type") as SqlValue.LongValue).value)
                        val name = (data.get("name") as SqlValue.StringValue).value
                        val amount = (data.get("amount") as SqlValue.LongValue).value
                        val source = (data.get("source") as SqlValue.StringValue).value
                        val timestamp = (data.get("timestamp") as SqlValue.LongValue).value
                        CurrencyAccrualResource(
                            id,
                            userId,
                            type,
                            name,
                            amount,
                            source,
                            timestamp
                        )
                    }
                    "levelResource".contains(tableName) -> {


                        val id = (data.get("_id") as SqlValue.LongValue).value
                        val userId = (data.get("userId") as SqlValue.LongValue).value

                        val typeId =
                            (data.get("type") as SqlValue.LongValue).value

                        // The stored number must equal the id of some LevelResourceType. If none
                        // matches, first throws NoSuchElementException and the load stops.
                        val type: LevelResourceType =
                            LevelResourceType.values().first { it.id == typeId }


                        val name = (data.get("name") as SqlValue.StringValue).value
                        val amount = (data.get("amount") as SqlValue.LongValue).value
                        LevelResource(id, userId, type, name, amount)
                    }
                    "paymentMarks".contains(tableName) -> {
                        val idLong = (data.get("_id") as SqlValue.LongValue).value
                        val projectId = (data.get("projectId") as SqlValue.LongValue).value
                        val orderId = (data.get("orderId") as SqlValue.StringValue).value
                        PaymentMark(idLong, projectId, orderId)
                    }
                    "tutorialMarkEntry".contains(tableName) -> {
                        val idLong = (data.get("_id") as SqlValue.LongValue).value
                        val userId = (data.get("userId") as SqlValue.LongValue).value
                        // Unlike the other keys here, step is read as an IntValue, so the row must
                        // hold it in that form.
                        val step = (data.get("step") as SqlValue.IntValue).value
                        TutorialMarkEntry(idLong, userId, step)
                    }
                    "peopleCards".contains(tableName) -> {
                        val json = (data.get("json") as SqlValue.StringValue).value
                        val changedKeys =
                            (data.get("changedKeys") as SqlValue.StringValue).value
                        val idLong = (data.get("_id") as SqlValue.LongValue).value
                        val userId = (data.get("userId") as SqlValue.LongValue).value

                        // The stored JSON is kept as text and also parsed into typed properties,
                        // and both are passed to PeopleCard.
                        val typedProperties: Map<String, PeopleProperty> = PeopleCardParser.parse(json)

                        val changedKeysList = ArrayList<String>()

                        // An empty changedKeys string means no changed keys. Any other value must
                        // be a JSON array of strings, or the parse or cast throws.
                        if (changedKeys != "") {
                            val array = JSONArray(changedKeys)
                            for (i in 0 until array.length()) {
                                array[i].let {
                                    it as String
                                    changedKeysList.add(it)
                                }
                            }
                        }
                        // updated and cleared must be stored as boolean values, or the cast
                        // throws.
                        val updated =
                            (data.get("updated") as SqlValue.BooleanValue).value
                        val cleared =
                            (data.get("cleared") as SqlValue.BooleanValue).value
                        PeopleCard(
                            idLong,
                            userId,
                            json,
                            typedProperties,
                            changedKeysList,
                            updated,
                            cleared
                        )
                    }
                    "sdkTools".contains(tableName) -> SdkTools.init(data)
                    "elteNixUuid".contains(tableName) -> ElteNixUuid.init(data)

                    "subscriptions".contains(tableName) -> Subscription(
                        (data.get("_id") as SqlValue.LongValue).value,
                        (data.get("projectId") as SqlValue.LongValue).value,
                        (data.get("alreadySendRestoreEvent") as SqlValue.BooleanValue).value
                    )
                    "abTestProject".contains(tableName) ->
                        data.let {
                            // Only the "country" entry of the stored userProperties JSON is used,
                            // and it is wrapped in CountryProperties.
                            AbTestProject(
                                id = (it.get("_id") as SqlValue.LongValue).value,
                                projectId = (it.get("projectId") as SqlValue.LongValue).value,
                                version = (it.get("version") as SqlValue.LongValue).value,
                                customUserPropertiesOptional = (it.get("userProperties") as SqlValue.StringOrNull).value.let { userProperties ->
                                    if (userProperties != null) {
                                        // Text that is not valid JSON, or JSON without "country",
                                        // is logged and gives null. The project is still built.
                                        try {
                                            CountryProperties(
                                                JSONObject(userProperties).getString("country")
                                            )
                                        } catch (ex: JSONException) {
                                            Logger.error(
                                                "When trying to get json string from \n\t[$userProperties] object\nan Error has occurred:",
                                                ex
                                            )
                                            null
                                        }
                                    } else {
                                        null
                                    }
                                }
                            )
                        }
                    "abTestExperiments".contains(tableName) ->
                        data.let {
                            // Unlike the involvement and userProperties columns, parameters and
                            // conditions are parsed without a catch here. A bad value in either
                            // stops the whole load.
                            AbTestExperiment(
                                id = (it.get("_id") as SqlValue.LongValue).value,
                                projectId = (it.get("projectId") as SqlValue.LongValue).value,
                                experimentId = (it.get("experimentId") as SqlValue.LongValue).value,
                                creationDate = (it.get("creationDate") as SqlValue.LongValue).value,
                                updateDate = (it.get("updateDate") as SqlValue.LongValue).value,
                                completionDate = (it.get("completionDate") as SqlValue.LongValue).value,
                                testingNow = (it.get("isTesting") as SqlValue.BooleanValue).value,
                                parameters = AbTestParametersParser().parse(
                                    JSONArray(
                                        (it.get("parameters") as SqlValue.StringValue).value
                                    )
                                ),
                                conditions = AbTestExperiment.parse(
                                    (it.get("conditions") as SqlValue.StringValue).value
                                )
                            )
                        }
                    "abTestExperimentsState".contains(tableName) ->
                        data.let {
                            // involvement is optional: a null column or JSON without a usable "id"
                            // and "group" becomes null, and the state is still built.
                            AbTestExperimentState(
                                id = (it.get("_id") as SqlValue.LongValue).value,
                                userId = (it.get("userId") as SqlValue.LongValue).value,
                                experimentId = (it.get("experimentId") as SqlValue.LongValue).value,
                                runAbility = (it.get("runAbility") as SqlValue.BooleanValue).value,
                                involvement = (it.get("involvement") as SqlValue.StringOrNull).value.let { json ->
                                    if (json != null) {
                                        // getLong and getString throw JSONException on a missing
                                        // or unconvertible key, and that exception is caught
                                        // below.
                                        try {
                                            val jsonObject = JSONObject(json)
                                            Involvement(
                                                id = jsonObject.getLong("id"),
                                                group = jsonObject.getString("group")
                                            )
                                        } catch (ex: JSONException) {
                                            Logger.error("EventExperiment", ex)
                                            null
                                        }
                                    } else {
                                        null
                                    }
                                }
                            )
                        }
                    else -> throw UnsupportedOperationException("DbModel with tableName $tableName has no associated object")
                }
                // Rows are cached only once all of them are converted, so an exception on a later
                // row leaves the cache empty and the next call reads the table again.
                loaded.add(item)
            }
            // Added only once every row has converted, so a later failure leaves the cache empty
            // for the next call.
            cache.addAll(loaded)
        }
        // The same list object is returned every time, so changes a caller makes to it also change
        // the cache.
        return cache
    }
}
