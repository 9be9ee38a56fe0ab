/*
 * Parses the bundled JSON array of sample reminders into Reminder objects, one for each element,
 * in the array's order.
 */
package com.garmedor.norwegian5000wordswithpictures.notifications.notificationreminder.data

import android.content.Context
import com.garmedor.norwegian5000wordswithpictures.R
import org.json.JSONArray

/** The sample reminders that ship with the app, in res/raw/sample_reminders.json. */
object SampleDataHelper {

    fun loadSampleData(context: Context): List<Reminder> {
        // The whole resource is read into memory, and the reader is closed before parsing.
        val json = context.resources.openRawResource(R.raw.sample_reminders).bufferedReader().use { it.readText() }
        val samples = JSONArray(json)
        return (0 until samples.length()).map { index ->
            val sample = samples.getJSONObject(index)
            // Each object must have every key read below, or the getter throws JSONException; id
            // stays 0, so the table's autoincrement gives a real id on insert.
            Reminder(
                name = sample.getString("name"),
                type = sample.getString("type"),
                image = sample.getString("image"),
                desc = sample.getString("desc"),
                note = sample.getString("note"),
                days = sample.getString("days"),
                administered = sample.getBoolean("administered"),
                hour = sample.getInt("hour"),
                minute = sample.getInt("minute")
            )
        }
    }
}
