/*
 * Stores queued events in one SQLite table inside plugger.db and offers batch insert, filtered
 * delete and ordered read. Each of these builds its SQL with bound placeholders. The key-value
 * side is a SharedPrefTable on the same context.
 */
package com.dream.sports.pluggermodule.base

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.dream.sports.pluggermodule.database.DBEvents
import com.dream.sports.pluggermodule.database.SharedPrefTable

/**
 * The framework's storage: an SQLite table of events and a key-value table.
 */
class DatabaseInjector(context: Context) {
    val sharedPrefTable = SharedPrefTable(context)

    /**
     * The database is opened on the first writableDatabase or readableDatabase call, which runs
     * onCreate when the file does not exist yet.
     */
    private val helper = object : SQLiteOpenHelper(context, "plugger.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE events (id TEXT PRIMARY KEY, payload TEXT NOT NULL, timestamp INTEGER NOT NULL, status TEXT NOT NULL, type INTEGER NOT NULL)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    fun insertAll(events: List<DBEvents>) {
        val db = helper.writableDatabase
        db.beginTransaction()
        try {
            events.forEach {
                val values = ContentValues()
                values.put("id", it.id)
                values.put("payload", it.payload)
                values.put("timestamp", it.timestamp)
                values.put("status", it.status)
                values.put("type", it.type)
                // id is the primary key, so inserting an existing id replaces the whole stored
                // row.
                db.insertWithOnConflict("events", null, values, SQLiteDatabase.CONFLICT_REPLACE)
            }
            // Any exception before this line skips it, so endTransaction rolls back every row of
            // the batch.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /** Deletes the rows with these ids and this status (and type, when given); returns how many. */
    fun delete(ids: List<String>, status: String, type: Int?): Int {
        var where = "status = ? AND id IN (${ids.joinToString(",") { "?" }})"
        // Arguments follow placeholder order: status, then ids, then type. For example, ids [a,
        // b], status sent and type 2 give status = ? AND id IN (?,?) AND type = ? with [sent, a,
        // b, 2].
        val args = arrayListOf(status).apply { addAll(ids) }
        if (type != null) {
            where += " AND type = ?"
            args.add(type.toString())
        }
        return helper.writableDatabase.delete("events", where, args.toTypedArray())
    }

    /** The rows with this status, oldest first, less those whose ids are given. */
    fun retrieveAll(status: String, excludedIds: List<String>): List<DBEvents> {
        val args = arrayListOf(status).apply { addAll(excludedIds) }
        helper.readableDatabase.query(
            "events", arrayOf("payload", "timestamp", "status", "id", "type"),
            "status = ? AND id NOT IN (${excludedIds.joinToString(",") { "?" }})",
            args.toTypedArray(), null, null, "timestamp"
        ).use { cursor ->
            val rows = ArrayList<DBEvents>()
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order, which matches the DBEvents
                // constructor order.
                rows.add(DBEvents(cursor.getString(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4)))
            }
            return rows
        }
    }
}
