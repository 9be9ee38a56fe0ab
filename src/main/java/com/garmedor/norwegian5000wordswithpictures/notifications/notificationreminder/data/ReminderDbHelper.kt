package com.garmedor.norwegian5000wordswithpictures.notifications.notificationreminder.data

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import java.io.File

/**
 * The reminders' database, in the databases folder under the app's data folder like every other
 * path of the app. The folder is made when it is missing, since the intro wipes it at each start.
 */
class ReminderDbHelper {

    private fun openDatabase(): SQLiteDatabase {
        val folder = File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/databases")
        folder.mkdirs()
        return SQLiteDatabase.openOrCreateDatabase(File(folder, DATABASE_NAME), null).apply {
            execSQL(
                "CREATE TABLE IF NOT EXISTS reminders (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, " +
                        "type TEXT, image TEXT, desc TEXT, note TEXT, days TEXT, administered INTEGER, " +
                        "hour INTEGER, minute INTEGER)"
            )
        }
    }

    /** Stores the reminder under a new id and returns that id. */
    fun insert(reminder: Reminder): Long {
        val values = ContentValues().apply {
            put("name", reminder.name)
            put("type", reminder.type)
            put("image", reminder.image)
            put("desc", reminder.desc)
            put("note", reminder.note)
            put("days", reminder.days)
            put("administered", reminder.administered)
            put("hour", reminder.hour)
            put("minute", reminder.minute)
        }
        return openDatabase().use { it.insert("reminders", null, values) }
    }

    /** The stored reminders, all of them or only those whose administered flag is given. */
    fun query(administered: Boolean? = null): List<Reminder> = openDatabase().use { db ->
        val selection = administered?.let { "administered = ?" }
        val selectionArgs = administered?.let { arrayOf(if (it) "1" else "0") }
        db.query("reminders", null, selection, selectionArgs, null, null, "id").use { cursor ->
            generateSequence {
                if (!cursor.moveToNext()) null
                else Reminder(
                    id = cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                    name = cursor.getString(cursor.getColumnIndexOrThrow("name")),
                    type = cursor.getString(cursor.getColumnIndexOrThrow("type")),
                    image = cursor.getString(cursor.getColumnIndexOrThrow("image")),
                    desc = cursor.getString(cursor.getColumnIndexOrThrow("desc")),
                    note = cursor.getString(cursor.getColumnIndexOrThrow("note")),
                    days = cursor.getString(cursor.getColumnIndexOrThrow("days")),
                    administered = cursor.getInt(cursor.getColumnIndexOrThrow("administered")) != 0,
                    hour = cursor.getInt(cursor.getColumnIndexOrThrow("hour")),
                    minute = cursor.getInt(cursor.getColumnIndexOrThrow("minute"))
                )
            }.toList()
        }
    }

    companion object {
        private const val DATABASE_NAME = "reminders.db"
    }
}
