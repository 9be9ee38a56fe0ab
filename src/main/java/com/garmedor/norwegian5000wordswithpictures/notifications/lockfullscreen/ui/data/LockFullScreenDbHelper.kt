package com.garmedor.norwegian5000wordswithpictures.notifications.lockfullscreen.ui.data

import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import java.io.File

/** One item shown on the lock screen: a title and its text. */
data class LockFullScreenData(val id: Long, val title: String?, val content: String?)

/**
 * The lock-full-screen items' database, in the databases folder under the app's data folder,
 * which is made when it is missing.
 */
class LockFullScreenDbHelper {

    fun openDatabase(): SQLiteDatabase {
        val folder = File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/databases")
        folder.mkdirs()
        return SQLiteDatabase.openOrCreateDatabase(File(folder, "lock_full_screen.db"), null).apply {
            execSQL("CREATE TABLE IF NOT EXISTS lock_full_screen (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, content TEXT)")
        }
    }
}
