/*
 * Checks the first start of AppIntroActivity: it stores four sample reminders and starts
 * NotificationService. The test waits until a service start is recorded, then reads the reminders
 * back through MainModel. It checks their split into administered and un-administered ones and
 * every field of the second.
 */
package com.garmedor.norwegian5000wordswithpictures.notifications.notificationreminder

import com.garmedor.norwegian5000wordswithpictures.TestHost
import com.garmedor.norwegian5000wordswithpictures.app_introductions.AppIntroActivity
import com.garmedor.norwegian5000wordswithpictures.notifications.lockscreenmessage.service.NotificationService
import com.garmedor.norwegian5000wordswithpictures.notifications.notificationreminder.data.ReminderDbHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReminderTest {

    @Test
    fun startedIntroStoresTheSampleRemindersAndStartsTheService() {
        TestHost.install()
        Robolectric.buildActivity(AppIntroActivity::class.java).setup()
        val application = shadowOf(RuntimeEnvironment.getApplication())
        // The reminders and service start may come after setup returns, so this waits for the
        // started service first.
        TestHost.runUntil { application.peekNextStartedService() != null }

        val model = MainModel(ReminderDbHelper())
        assertEquals(listOf("et hus", "en bok", "å spise", "et eple"), model.loadAllReminders().map { it.name })
        assertEquals(listOf("et hus", "en bok"), model.loadUnAdministeredReminders().map { it.name })
        assertEquals(listOf("å spise", "et eple"), model.loadAdministeredReminders().map { it.name })
        val reminder = model.loadAllReminders()[1]
        // days is one comma-separated string; the time is kept as hour 12 and minute 30.
        assertEquals(listOf("vocabulary", "bok.png", "en bok - a book", "Hun leser en bok.", "Tue,Thu", 12, 30),
            listOf(reminder.type, reminder.image, reminder.desc, reminder.note, reminder.days, reminder.hour, reminder.minute))
        assertEquals(NotificationService::class.java.name, application.nextStartedService.component!!.className)
    }
}
