/*
 * Stores analytics event payloads in a one-table SQLite database named "events". The clear, load
 * and insert methods each open the writable database and pass it to the nested EventTable object.
 * EventTable holds the column names and schema SQL and runs each statement through the
 * SQLiteInstrumentation wrappers, with deletes and inserts inside a transaction.
 */
package com.garmeza.analytics

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation

@Instrumented
class EventDatabase(context: Context) : SQLiteOpenHelper(context, "events", null, 1) {

    fun clearEvents() {
        val db = writableDatabase
        EventTable.deleteAll(db)
    }

    fun loadEvents(): List<Pair<Int, String>> {
        val db = writableDatabase
        return EventTable.queryEvents(db)
    }

    fun insertEvents(items: List<String>): Int {
        val db = writableDatabase
        return EventTable.insertAll(db, items)
    }

    /**
     * The table is created only when the framework passes a non-null database.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        db?.let {
            SQLiteInstrumentation.execSQL(it, EventTable.createTableSql)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) { }

    object EventTable {
        private const val tableName = "events"
        private const val idColumn = "id"
        private const val payloadColumn = "payload"
        private const val timeStampColumn = "time_stamp"

        val createTableSql = "CREATE TABLE $tableName " +
                "( " +
                "$idColumn INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "$payloadColumn TEXT NOT NULL," +
                "$timeStampColumn TEXT" +
                ")"

        /**
         * The transaction is marked successful only after the delete returns, so endTransaction in
         * finally rolls back a delete that throws.
         */
        fun deleteAll(db: SQLiteDatabase) {
            db.beginTransaction()
            try {
                SQLiteInstrumentation.delete(db, tableName, null, null)
                db.setTransactionSuccessful()
            } finally {
                if (db.inTransaction())
                    db.endTransaction()
            }
        }

        /**
         * Reads the id and payload of every row into pairs, ordered by time_stamp descending as
         * SQL compares it; use closes the cursor even if a read throws.
         */
        fun queryEvents(db: SQLiteDatabase): List<Pair<Int, String>> {
            val query = "SELECT $idColumn, $payloadColumn FROM $tableName order by $timeStampColumn DESC"
            return SQLiteInstrumentation.rawQuery(db, query, null)
                .use { cursor ->
                    val idIndex = cursor.getColumnIndex(idColumn)
                    val payloadIndex = cursor.getColumnIndex(payloadColumn)
                    cursor.moveToFirst()
                    (0 until cursor.count).map {
                        // Rows are visited by absolute position, so the earlier moveToFirst does
                        // not change the result; with zero rows the range is empty and so is the
                        // list.
                        cursor.moveToPosition(it)
                        idIndex.let(cursor::getInt) to
                                payloadIndex.let(cursor::getString)
                    }
                }
        }

        /**
         * Inserts one row per payload, stamped with the current time in milliseconds, all in one
         * transaction. The insert count is returned only when every insert succeeds. On any
         * exception it returns 0, and because setTransactionSuccessful is never reached, no row is
         * kept. Example: three items where the third fails give 0 and no rows; an empty list
         * commits nothing and returns 0.
         */
        fun insertAll(db: SQLiteDatabase, items: List<String>): Int {
            var i = 0
            db.beginTransaction()
            return try {
                items.map {
                    ContentValues().apply {
                        put(payloadColumn, it)
                        put(timeStampColumn, System.currentTimeMillis())
                    }
                }.forEach {
                    SQLiteInstrumentation.insertOrThrow(db, tableName, null, it)
                    i += 1
                }
                db.setTransactionSuccessful()
                i
            } catch (e: Exception) {
                0
            } finally {
                if (db.inTransaction())
                    db.endTransaction()
            }
        }

    }
}
