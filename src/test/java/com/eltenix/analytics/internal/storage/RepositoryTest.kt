/*
 * Checks Repository against a real SQLite Database running under Robolectric. Each test writes
 * models through Repository, or straight through Database to bypass its cache, then reads them
 * back with a fresh Repository so the assertions see stored rows. The tests cover id assignment,
 * round trips for every table, update, both delete patterns, deleteAll, lenient parsing of JSON
 * and text columns, a load that fails partway, and reuse of an already loaded cache.
 */
package com.eltenix.analytics.internal.storage

import com.eltenix.analytics.external.analytics.AccrualType
import com.eltenix.analytics.internal.backend.repository.CountryProperties
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
import com.eltenix.analytics.internal.domain.ElteNixUuid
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
import com.eltenix.analytics.internal.domain.events.reports.ReportEvent
import com.eltenix.analytics.internal.domain.events.reports.ReportPackage
import com.eltenix.analytics.internal.domain.events.tutorial.TutorialMarkEntry
import com.eltenix.analytics.internal.storage.sqlite.Database
import com.eltenix.analytics.internal.storage.sqlite.DeletePattern
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The Robolectric runner supplies the application context that Database is built from.
 */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {

    /**
     * JUnit makes a new test object for each test method, so each test gets its own Database
     * instance; ids starting at 1 in every test rely on the table starting empty.
     */
    private val database = Database(RuntimeEnvironment.getApplication())

    /**
     * Closing after each test keeps one test's Database instance from staying open while the next
     * one runs.
     */
    @After
    fun closeDatabase() = database.close()

    /**
     * A new Repository has nothing cached, so getAll must read the table itself; the model is used
     * only for its column types.
     */
    private fun readAgain(table: String, model: DbModel) = Repository(table, database).getAll(model.getModelColumnsTypes())

    /** The model's row with one column's value replaced. */
    private fun DbModel.rowWith(key: String, value: SqlValue) = toList().map { if (it.key == key) EventParam(key, value) else it }

    /**
     * Builds a match on the _id column for update and delete.
     */
    private fun byId(id: Long) = listOf(EventParam("_id", SqlValue.LongValue(id)))

    @Test
    fun insertGivesIdsAndANewRepositoryReadsTheRows() {
        val users = Repository("users", database)
        val first = User(0, 7, "a")
        val second = User(0, 7, "b")
        // insert writes the new row id back into the model, so first.id changes from 0 to 1.
        users.insert(first)
        users.insert(second)

        assertEquals(listOf(1L, 2L), listOf(first.id, second.id))
        assertEquals(listOf(User(1, 7, "a"), User(2, 7, "b")), readAgain("users", first))
    }

    @Test
    fun getAllReadsBackEveryTable() {
        val people = """{"name":"Ann","age":30}"""
        val reports = """{"packages":[{"language":"en","sdkVersion":"2","sdkCodeVersion":2,"engine":"x","events":[]}]}"""
        val samples = listOf(
            "projects" to Project(0, "key"),
            "users" to User(0, 1, "user"),
            "deviceIdentifiers" to DeviceIdentifiers(0, "device", null),
            "events" to EventObject(0, 1, """{"e":1}"""),
            "reports" to ReportEvent(0, 1, reports, listOf(), "uuid"),
            "currencyAccrualResources" to CurrencyAccrualResource(0, 1, AccrualType.BOUGHT, "gold", 5, "shop", 99),
            "levelResource" to LevelResource(0, 1, LevelResourceType.SPENT, "gem", 3),
            "paymentMarks" to PaymentMark(0, 1, "order"),
            "tutorialMarkEntry" to TutorialMarkEntry(0, 1, 4),
            "peopleCards" to PeopleCard(0, 1, people, PeopleCardParser.parse(people), listOf("age"), true, false),
            "sdkTools" to SdkTools(0, true),
            "elteNixUuid" to ElteNixUuid(0, "uuid"),
            "subscriptions" to Subscription(0, 1, true),
            "abTestProject" to AbTestProject(0, 1, 2, CountryProperties("DE")),
            "abTestExperiments" to
                AbTestExperiment(0, 1, 2, 3, 4, 5, true, listOf("color"), JSONObject("""{"country":"DE"}""")),
            "abTestExperimentsState" to AbTestExperimentState(0, 1, 2, false, Involvement(3, "B"))
        )
        // Each table starts empty, so its single sample row always gets id 1.
        for ((table, model) in samples) {
            Repository(table, database).insert(model)

            val read = readAgain(table, model).single()
            assertEquals(table, model.javaClass, read.javaClass)
            // toList leaves out the id, so the id read back is put in front and compared with 1.
            assertEquals(table, listOf(1L) + model.toList(), listOf(read.getIdKey()) + read.toList())
        }
    }

    @Test
    fun updateWritesTheRowAndAnswersMinusOneForAnUncachedModel() {
        val users = Repository("users", database)
        val user = User(0, 7, "a")
        users.insert(user)

        // The inserted object is the one held in the cache, so changing it and updating reports 1.
        user.customUserId = "b"
        assertEquals(1, users.update(byId(1), user))
        assertEquals(listOf(User(1, 7, "b")), readAgain("users", user))

        // User(1, 7, "c") is equal in fields but is not the cached object, so update answers -1;
        // the next assertion shows the row is still rewritten.
        assertEquals(-1, users.update(byId(1), User(1, 7, "c")))
        assertEquals(listOf(User(1, 7, "c")), readAgain("users", user))
    }

    @Test
    fun deleteRemovesMatchingRowsOrAllButThem() {
        val users = Repository("users", database)
        // Inserting in order gives a, b and c the ids 1, 2 and 3.
        val (a, b, c) = listOf("a", "b", "c").map { User(0, 7, it).also(users::insert) }

        // JEST_ONE deletes the row matching _id 1 and drops a from the cache.
        assertEquals(1, users.delete(listOf(a), byId(1), DeletePattern.JEST_ONE))
        assertEquals(listOf(b, c), users.cache)
        assertEquals(listOf(b, c), readAgain("users", a))

        // EXCEPT_ONE deletes every row except _id 2; with b and c left, only c goes, hence the
        // count of 1.
        assertEquals(1, users.delete(listOf(b), byId(2), DeletePattern.EXCEPT_ONE))
        assertEquals(listOf(b), users.cache)
        assertEquals(listOf(b), readAgain("users", a))
    }

    @Test
    fun deleteAllEmptiesTableAndCache() {
        val users = Repository("users", database)
        users.insert(User(0, 7, "a"))
        users.insert(User(0, 7, "b"))

        users.deleteAll()

        assertEquals(listOf<DbModel>(), users.cache)
        // The empty User only supplies column types for the read.
        assertEquals(listOf<DbModel>(), readAgain("users", User(0, 0, "")))
    }

    @Test
    fun reportPackagesFallBackFieldByField() {
        // sdkCodeVersion is text and appVersion is JSON null, and several ReportPackage fields are
        // absent, to test how each field is read on its own.
        val json = """{"packages":[{"language":"en","appVersion":null,"sdkVersion":"1","sdkCodeVersion":"123","engine":"x"}]}"""
        val sample = ReportEvent(0, 1, json, listOf(), "u")
        database.insert("reports", sample.toList())
        // A null packagesJson is stored in the second row to see what an absent column gives.
        database.insert("reports", sample.copy(packagesJson = null).toList())

        // Rows come back in insertion order, so the first is the full sample and the second is the
        // null one.
        val (full, empty) = readAgain("reports", sample).map { (it as ReportEvent).packages }

        // The text "123" becomes the number 123, and absent fields come back as null or an empty
        // string.
        assertEquals(listOf(ReportPackage("en", null, null, "1", 123, null, "x", "", null)), full)
        assertEquals(listOf<ReportPackage>(), empty)
    }

    @Test
    fun peopleCardChangedKeysReadFromEmptyTextOrArray() {
        val sample = PeopleCard(0, 1, "{}", mapOf(), listOf(), false, false)
        // rowWith stores changedKeys as empty text instead of the model's own encoding; it must
        // still read as an empty list.
        database.insert("peopleCards", sample.rowWith("changedKeys", SqlValue.StringValue("")))
        database.insert("peopleCards", sample.copy(changedKeys = listOf("name")).toList())

        val cards = readAgain("peopleCards", sample).map { (it as PeopleCard).changedKeys }

        assertEquals(listOf(listOf(), listOf("name")), cards)
    }

    @Test
    fun jsonColumnsMissingARequiredFieldReadAsNull() {
        val project = AbTestProject(0, 1, 2, null)
        // These objects have fewer fields than the full samples in getAllReadsBackEveryTable, and
        // each column reads back as null rather than failing.
        database.insert("abTestProject", project.rowWith("userProperties", SqlValue.StringOrNull("""{"city":"Rome"}""")))
        val state = AbTestExperimentState(0, 1, 2, true, null)
        database.insert("abTestExperimentsState", state.rowWith("involvement", SqlValue.StringOrNull("""{"id":3}""")))

        assertNull((readAgain("abTestProject", project).single() as AbTestProject).customUserPropertiesOptional)
        assertNull((readAgain("abTestExperimentsState", state).single() as AbTestExperimentState).involvement)
    }

    @Test
    fun unknownLevelTypeAbortsTheLoadAndCachesNoRow() {
        val level = LevelResource(0, 1, LevelResourceType.EARNED, "gem", 3)
        val levels = Repository("levelResource", database)
        database.insert("levelResource", level.toList())
        // Type 9 matches no LevelResourceType, so reading row 2 throws.
        database.insert("levelResource", level.rowWith("type", SqlValue.LongValue(9)))

        assertThrows(NoSuchElementException::class.java) { levels.getAll(level.getModelColumnsTypes()) }

        // Row 2 is rewritten with a valid type; the full reload that follows shows that the failed
        // load left no partial list cached.
        database.update("levelResource", byId(2), level.toList())
        assertEquals(listOf(level.copy(id = 1), level.copy(id = 2)), levels.getAll(level.getModelColumnsTypes()))
    }

    @Test
    fun aLoadedCacheIsServedAsItIs() {
        val users = Repository("users", database)
        database.insert("users", User(0, 7, "a").toList())
        // The first getAll reads the table and keeps the result as the cache.
        val loaded = users.getAll(User(0, 0, "").getModelColumnsTypes())

        // This row is written behind the repository's back.
        database.insert("users", User(0, 7, "b").toList())

        // The second call returns the same list object, even with no column types given, and the
        // later row is absent from it.
        assertSame(loaded, users.getAll(listOf()))
        assertEquals(listOf(User(1, 7, "a")), loaded)
    }
}
