/*
 * Robolectric tests of NotificationService against one stored reminder and a loopback HTTP server
 * that collects the service's pings. sent runs a start, refresh or stop call on the application
 * and takes the intent it started; run builds the service with that intent and delivers it as
 * start command 1. The tests check the foreground notification and its public version, the wake
 * lock, the lock receiver, the ping body, stopping, and the restart alarm.
 */
package com.garmedor.norwegian5000wordswithpictures.notifications.lockscreenmessage.service

import android.app.AlarmManager
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.garmedor.norwegian5000wordswithpictures.TestHost
import com.garmedor.norwegian5000wordswithpictures.notifications.lockfullscreen.ui.data.LockFullScreenDbHelper
import com.garmedor.norwegian5000wordswithpictures.notifications.lockscreenmessage.receiver.LockUnlockBroadcastReceiver
import com.garmedor.norwegian5000wordswithpictures.notifications.notificationreminder.data.Reminder
import com.garmedor.norwegian5000wordswithpictures.notifications.notificationreminder.data.ReminderDbHelper
import com.garmedor.norwegian5000wordswithpictures.notifications.notificationreminder.reminder.Model
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NotificationServiceTest {
    /**
     * The handler runs on the server's thread, so this blocking queue hands each request body to
     * the test.
     */
    private val pings = LinkedBlockingQueue<String>()
    /**
     * Port 0 lets the system pick a free port, read back in setUp.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @Before
    fun setUp() {
        TestHost.install()
        server.createContext("/posts") { exchange ->
            pings += exchange.requestBody.readBytes().decodeToString()
            // Status 201 with length -1 answers with no body.
            exchange.sendResponseHeaders(201, -1)
            exchange.close()
        }
        server.start()
        // Points the service's ping at this server through the ping.url property.
        System.setProperty("ping.url", "http://127.0.0.1:${server.address.port}/posts")
        // Stores the one reminder shown when no lock-full-screen item exists: et hus, at 8:00 on
        // Mon.
        Model(ReminderDbHelper()).apply {
            setReminderData(Reminder())
            setHourAndMinute(8, 0)
            createReminder("et hus", "vocabulary", "hus.png", "et hus - a house", "", "Mon", false)
        }
    }

    @After
    fun tearDown() {
        server.stop(0)
    }

    /** The intent that the given call sends. */
    private fun sent(send: (Context) -> Unit): Intent {
        val application = RuntimeEnvironment.getApplication()
        send(application)
        return shadowOf(application).nextStartedService
    }

    /** The service as the system runs it for that intent. */
    private fun run(send: (Context) -> Unit): NotificationService =
        Robolectric.buildService(NotificationService::class.java, sent(send)).create().startCommand(0, 1).get()

    @Test
    fun startShowsAReminderWithAPublicVersionAndPingsTheServer() {
        val service = run(NotificationService::start)

        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("et hus", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("et hus - a house", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("et hus", notification.publicVersion.extras.getString(Notification.EXTRA_TITLE))
        // The public version, shown on a locked screen, carries the word but not its translation.
        assertNull(notification.publicVersion.extras.getString(Notification.EXTRA_TEXT))
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        val receivers = shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers
        assertEquals(1, receivers.count { it.broadcastReceiver is LockUnlockBroadcastReceiver })

        // The ping may come after start returns, so poll waits up to ten seconds; !! fails the
        // test if none came.
        val ping = JSONObject(pings.poll(10, TimeUnit.SECONDS)!!)
        assertTrue(ping.has("deviceId"))
        // createdAt must parse with milliseconds and zone offset and lie within a minute of now.
        val createdAt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(ping.getString("createdAt"))!!
        assertTrue(Math.abs(System.currentTimeMillis() - createdAt.time) < 60_000)
    }

    @Test
    fun aLockFullScreenItemIsPreferred() {
        // A row in lock_full_screen replaces the stored reminder as the notification's title.
        LockFullScreenDbHelper().openDatabase().use {
            it.execSQL("INSERT INTO lock_full_screen (title, content) VALUES (?, ?)", arrayOf("en bok", "a book"))
        }
        val notification = shadowOf(run(NotificationService::start)).lastForegroundNotification
        assertEquals("en bok", notification.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun refreshWithoutStartStopsTheService() {
        // A refresh reaching a service that start never started makes it stop itself.
        assertTrue(shadowOf(run(NotificationService::refresh)).isStoppedBySelf)
    }

    @Test
    fun stopReleasesTheWakeLock() {
        val service = run(NotificationService::start)
        // stop reaches the same running instance as start id 2, as a second command would.
        service.onStartCommand(sent(NotificationService::stop), 0, 2)
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun removingTheTaskSchedulesARestartOneSecondLater() {
        val service = run(NotificationService::start)
        service.onTaskRemoved(Intent())

        // Robolectric's clock does not move here by itself, so the trigger is exactly 1000 ms
        // after the current elapsed time.
        val alarm = shadowOf(service.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type)
        assertEquals(SystemClock.elapsedRealtime() + 1000, alarm.triggerAtTime)
    }
}
