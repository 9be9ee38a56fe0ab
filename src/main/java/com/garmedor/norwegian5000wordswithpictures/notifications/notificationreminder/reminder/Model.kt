package com.garmedor.norwegian5000wordswithpictures.notifications.notificationreminder.reminder

import com.garmedor.norwegian5000wordswithpictures.notifications.notificationreminder.data.Reminder
import com.garmedor.norwegian5000wordswithpictures.notifications.notificationreminder.data.ReminderDbHelper

/** Edits one reminder, its data and its time, and stores it. */
class Model(private val reminderDbHelper: ReminderDbHelper) {

    private var reminderData = Reminder()

    fun setReminderData(reminder: Reminder) {
        reminderData = reminder
    }

    fun setHourAndMinute(hour: Int, minute: Int) {
        reminderData = reminderData.copy(hour = hour, minute = minute)
    }

    /** Stores a new reminder with these fields and the time set before; returns its id. */
    fun createReminder(
        name: String, type: String, image: String, desc: String, note: String, days: String, administered: Boolean
    ): Long {
        reminderData = reminderData.copy(
            name = name, type = type, image = image, desc = desc, note = note, days = days, administered = administered
        )
        return reminderDbHelper.insert(reminderData)
    }
}
