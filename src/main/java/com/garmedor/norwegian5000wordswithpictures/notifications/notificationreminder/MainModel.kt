/*
 * Offers three views of the stored reminders, each a single ReminderDbHelper.query call:
 * unfiltered, or filtered on the administered flag being false or true.
 */
package com.garmedor.norwegian5000wordswithpictures.notifications.notificationreminder

import com.garmedor.norwegian5000wordswithpictures.notifications.notificationreminder.data.ReminderDbHelper

/** Loads the stored reminders. */
class MainModel(private val reminderDbHelper: ReminderDbHelper) {

    fun loadAllReminders() = reminderDbHelper.query()

    fun loadUnAdministeredReminders() = reminderDbHelper.query(administered = false)

    fun loadAdministeredReminders() = reminderDbHelper.query(administered = true)
}
