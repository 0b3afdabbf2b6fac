package com.pelmerex.expressextension4868.Repositoryimport

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import java.util.Vector

/**
 * Local store for the static lists (countries, states, time zones) and the user's last address.
 * Each list is kept in the order SplashScreenActivity builds it, placeholder first, under its
 * 0-based position, so a list's positions are the positions of the spinners built from it.
 */
class DatabaseHandler(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val DATABASE_NAME = "ExpressExtension4868.db"
        private const val DATABASE_VERSION = 1

        private const val TABLE_COUNTRY = "Country"
        private const val TABLE_STATE = "State"
        private const val TABLE_TIME_ZONE = "TimeZone"
        private const val TABLE_USER_VALUES = "UserValues"

        /**
         * Column names of the user's address, in the order InsertUserValues receives them and
         * userValues hands them back.
         */
        private val USER_COLUMNS = arrayOf(
            "Address1", "Address2", "City", "StateId", "Province", "CountryId", "Zip", "IsForeignAddress"
        )
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE $TABLE_COUNTRY (Position INTEGER PRIMARY KEY, CID TEXT, Name TEXT)")
        db.execSQL("CREATE TABLE $TABLE_STATE (Position INTEGER PRIMARY KEY, SID TEXT, Name TEXT)")
        db.execSQL(
            "CREATE TABLE $TABLE_TIME_ZONE (Position INTEGER PRIMARY KEY, TZId TEXT, TZText TEXT, TZValue TEXT)"
        )
        db.execSQL(
            "CREATE TABLE $TABLE_USER_VALUES (Id INTEGER PRIMARY KEY, " +
                USER_COLUMNS.joinToString(", ") { "$it TEXT" } + ")"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        for (table in arrayOf(TABLE_COUNTRY, TABLE_STATE, TABLE_TIME_ZONE, TABLE_USER_VALUES))
            db.execSQL("DROP TABLE IF EXISTS $table")
        onCreate(db)
    }

    /**
     * Replaces the stored lists. The slots are positional: 0 country ids, 1 country names, 2 state
     * ids, 3 state names, 4 and 5 unused (null), 6 time zone ids, 7 time zone texts, 8 time zone
     * values. Entries of one list pair up by index; a null or missing slot stores that list empty.
     */
    fun InsertToDb(vectorList: Vector<Vector<String>?>) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            insertList(db, TABLE_COUNTRY, arrayOf("CID", "Name"), vectorList, 0, 1)
            insertList(db, TABLE_STATE, arrayOf("SID", "Name"), vectorList, 2, 3)
            insertList(db, TABLE_TIME_ZONE, arrayOf("TZId", "TZText", "TZValue"), vectorList, 6, 7, 8)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    private fun insertList(
        db: SQLiteDatabase, table: String, columns: Array<String>, vectorList: Vector<Vector<String>?>,
        vararg slots: Int
    ) {
        db.delete(table, null, null)
        val lists = slots.map { vectorList.getOrNull(it) }
        val size = lists[0]?.size ?: 0
        for (position in 0 until size) {
            val values = ContentValues()
            values.put("Position", position)
            for (i in columns.indices) values.put(columns[i], lists[i]?.getOrNull(position) ?: "")
            db.insert(table, null, values)
        }
    }

    /**
     * Keeps the user's address for the card screen. Positional: 0 address1, 1 address2, 2 city,
     * 3 state id, 4 province, 5 country id, 6 zip, 7 the foreign-address flag ("true"/"false").
     * Only the latest address is kept.
     */
    fun InsertUserValues(userValues: List<String>) {
        val values = ContentValues()
        values.put("Id", 1)
        for (i in USER_COLUMNS.indices) values.put(USER_COLUMNS[i], userValues.getOrNull(i) ?: "")
        writableDatabase.insertWithOnConflict(TABLE_USER_VALUES, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * The address stored by InsertUserValues, in the same eight positions; all "" when none is
     * stored.
     */
    val userValues: ArrayList<String>
        get() {
            val result = ArrayList<String>()
            readableDatabase.query(TABLE_USER_VALUES, USER_COLUMNS, "Id = ?", arrayOf("1"), null, null, null)
                .use { cursor ->
                    val found = cursor.moveToFirst()
                    for (i in USER_COLUMNS.indices) result.add(if (found) cursor.getString(i) ?: "" else "")
                }
            return result
        }

    fun getStatenameList(): ArrayList<String> = column(TABLE_STATE, "Name")

    val statenameList: ArrayList<String>
        @JvmName("statenameListValue") get() = getStatenameList()

    fun getCountrynameList(): ArrayList<String> = column(TABLE_COUNTRY, "Name")

    val countrynameList: ArrayList<String>
        @JvmName("countrynameListValue") get() = getCountrynameList()

    /**
     * State ids in spinner order, so indexOf(id) is the state spinner's position.
     */
    val stateIDList: ArrayList<String>
        get() = column(TABLE_STATE, "SID")

    /**
     * Callers pass the state spinner's position plus one, so "1" is the placeholder's id "0".
     * "" when there is no such position.
     */
    fun getStateIDFromPosition(position: String): String =
        find(TABLE_STATE, "SID", "Position = ?", ((position.toIntOrNull() ?: 0) - 1).toString())

    /**
     * Callers pass the country spinner's position as it is. "" when there is no such position.
     */
    fun getCountryIDFromPosition(position: String): String =
        find(TABLE_COUNTRY, "CID", "Position = ?", position)

    /**
     * The country spinner's position for a country id, as a string; "0" (the placeholder) when
     * the id is unknown.
     */
    fun getCountryPosFromCID(cid: String?): String =
        find(TABLE_COUNTRY, "Position", "CID = ?", cid ?: "").ifEmpty { "0" }

    /**
     * "" when the id is unknown.
     */
    fun getCountryNameFromCID(cid: String?): String = find(TABLE_COUNTRY, "Name", "CID = ?", cid ?: "")

    /**
     * "" when the id is unknown.
     */
    fun getStatenameFromSID(sid: String?): String = find(TABLE_STATE, "Name", "SID = ?", sid ?: "")

    private fun column(table: String, column: String): ArrayList<String> {
        val result = ArrayList<String>()
        readableDatabase.query(table, arrayOf(column), null, null, null, null, "Position")
            .use { cursor ->
                while (cursor.moveToNext()) result.add(cursor.getString(0) ?: "")
            }
        return result
    }

    /**
     * The first match in list order, or "".
     */
    private fun find(table: String, column: String, selection: String, arg: String): String {
        readableDatabase.query(table, arrayOf(column), selection, arrayOf(arg), null, null, "Position", "1")
            .use { cursor ->
                return if (cursor.moveToFirst()) cursor.getString(0) ?: "" else ""
            }
    }
}
