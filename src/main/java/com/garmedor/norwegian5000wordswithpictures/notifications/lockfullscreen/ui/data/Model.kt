/*
 * Reads every row of the lock_full_screen table into LockFullScreenData items, ordered by id,
 * opening and closing the database on each load.
 */
package com.garmedor.norwegian5000wordswithpictures.notifications.lockfullscreen.ui.data

/** Loads the stored lock-full-screen items. */
class Model(private val lockFullScreenDbHelper: LockFullScreenDbHelper) {

    fun loadAllData(): List<LockFullScreenData> = lockFullScreenDbHelper.openDatabase().use { db ->
        db.query("lock_full_screen", null, null, null, null, null, "id").use { cursor ->
            generateSequence {
                // Columns are read by position, in the table's id, title, content order.
                if (!cursor.moveToNext()) null
                else LockFullScreenData(cursor.getLong(0), cursor.getString(1), cursor.getString(2))
            }.toList()
        }
    }
}
