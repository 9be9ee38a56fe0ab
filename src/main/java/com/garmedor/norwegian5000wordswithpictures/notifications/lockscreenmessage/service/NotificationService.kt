/*
 * Keeps a foreground notification that shows a random stored lock-screen entry or reminder. While
 * started, it reposts that notification every hour and posts a device ID and timestamp to a remote
 * endpoint. Callers use the companion's start, refresh and stop methods, which all deliver an
 * action through startForegroundService, so onCreate (receiver registration and startForeground)
 * runs before onStartCommand whenever no instance was running. onStartCommand then acts on the
 * action: start takes a one-hour wake lock and launches the hourly loop, refresh logs or takes
 * down an unstarted instance, and stop releases and ends the service. The receiver,
 * isServiceStarted, wakeLock and loopJob fields are the state these steps share, and onDestroy
 * cleans it up.
 */
package com.garmedor.norwegian5000wordswithpictures.notifications.lockscreenmessage.service

import android.app.AlarmManager
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import android.os.PowerManager
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.garmedor.norwegian5000wordswithpictures.R
import com.garmedor.norwegian5000wordswithpictures.notifications.foregroundservice.Repository
import com.garmedor.norwegian5000wordswithpictures.notifications.lockfullscreen.ui.data.LockFullScreenDbHelper
import com.garmedor.norwegian5000wordswithpictures.notifications.lockfullscreen.ui.data.Model
import com.garmedor.norwegian5000wordswithpictures.notifications.lockfullscreen.utils.logLockFullScreen
import com.garmedor.norwegian5000wordswithpictures.notifications.lockscreenmessage.notif.SingleNotificationHelper
import com.garmedor.norwegian5000wordswithpictures.notifications.lockscreenmessage.receiver.LockUnlockBroadcastReceiver
import com.garmedor.norwegian5000wordswithpictures.notifications.lockscreenmessage.utils.logScreenMessage
import com.garmedor.norwegian5000wordswithpictures.notifications.notificationreminder.MainModel
import com.garmedor.norwegian5000wordswithpictures.notifications.notificationreminder.data.ReminderDbHelper
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Started-only service; isServiceStarted makes repeated ACTION_START intents do nothing while the
 * hourly loop runs.
 */
class NotificationService : Service() {

    /**
     * Receiver for screen off, screen on and user present; non-null means it is registered with
     * this service, which the unregister calls in ACTION_START, ACTION_STOP and onDestroy rely on.
     */
    private var receiver: LockUnlockBroadcastReceiver? = null
    /**
     * Set by the first ACTION_START and cleared by ACTION_STOP or onDestroy; the hourly loop only
     * goes round while it is true, and ACTION_REFRESH uses it to tell a started instance from one
     * created just by the refresh intent.
     */
    private var isServiceStarted = false
    /**
     * Held for at most an hour from ACTION_START because acquire is given a timeout; released
     * earlier by ACTION_STOP or onDestroy.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Handle of the GlobalScope loop; cancelling it in onDestroy also cancels the per-tick child
     * coroutines.
     */
    private var loopJob: Job? = null
    private var counter = 0
    /**
     * Post-incremented inside the refresh log, so the first refresh logs 0 and the second logs 1.
     */
    private var refreshCounter = 0

    override fun onBind(intent: Intent): IBinder? {
        logScreenMessage("Some component want to bind with the service")
        // We don't allow binders
        return null
    }

    /**
     * Runs once per instance, before its first onStartCommand. A new instance always has receiver
     * null, so this registers the receiver and calls startForeground at once, meeting the rule
     * that a service begun with startForegroundService must enter the foreground shortly after.
     */
    override fun onCreate() {
        super.onCreate()
        // Stored so ACTION_REFRESH can log when this instance was created.
        Repository.onCreateTime = LocalDateTime.now()

        if (receiver == null) {
            val myKM =
                getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            receiver = LockUnlockBroadcastReceiver(myKM)
            val intentFilter = IntentFilter()
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
            intentFilter.addAction(Intent.ACTION_SCREEN_ON)
            intentFilter.addAction(Intent.ACTION_USER_PRESENT)
            registerReceiver(receiver, intentFilter)

            // The channel must exist before startForeground can show a notification on it on
            // Android 8 and later.
            createNotificationChanel()
            startForeground(NOTIFICATION_ID, createNotification())
        }
    }

    private fun createNotificationChanel() {
        SingleNotificationHelper(shouldIncrementId = false).createNotificationChannel(
            applicationContext,
            ANDROID_CHANNEL_ID,
            getString(R.string.service_channel_name),
            getString(R.string.service_channel_description),
            NotificationManagerCompat.IMPORTANCE_DEFAULT,
            NotificationCompat.VISIBILITY_PRIVATE,
        )
    }

    /**
     * Picks content at random from the first non-empty source: lock full-screen entries, then
     * unadministered reminders, then administered ones, then all reminders. For example, with no
     * lock entries, no unadministered reminders and three administered ones, one of those three is
     * shown. random() throws on an empty list, so at least one reminder must exist when there are
     * no lock entries. It reads databases, which is why the loop calls it on Dispatchers.IO.
     */
    fun createNotification(): Notification {
        val lockHelper = LockFullScreenDbHelper()
        val notificationList =
            Model(lockHelper).loadAllData()
        if (notificationList.isNotEmpty()) {
            return SingleNotificationHelper(shouldIncrementId = false)
                .buildNotificationWithPublicVersion(
                    this@NotificationService,
                    channelId = ANDROID_CHANNEL_ID,
                    notificationId = NOTIFICATION_ID,
                    notification = notificationList.random(),
                    priority = 3
                )
        }
        // Reached only when there is no lock full-screen entry.
        val dbHelper = ReminderDbHelper()
        var reminderList =
            MainModel(reminderDbHelper = dbHelper).loadUnAdministeredReminders()
        if (reminderList.isEmpty()) {
            reminderList = MainModel(reminderDbHelper = dbHelper).loadAdministeredReminders()
        }
        if (reminderList.isEmpty()) {
            reminderList = MainModel(reminderDbHelper = dbHelper).loadAllReminders()
        }

        return SingleNotificationHelper(shouldIncrementId = false)
            .buildNotificationWithPublicVersion(
                this@NotificationService,
                channelId = ANDROID_CHANNEL_ID,
                notificationId = NOTIFICATION_ID,
                notification = reminderList.random(),
                priority = 3
            )
    }

    /**
     * An action not matched by the when does nothing, and the sticky result is still returned.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        if (intent != null) {
            logScreenMessage("using an intent with action ${intent.action}")
            when (intent.action) {
                ACTION_START -> {
                    // A repeated start while the loop runs is ignored, so this branch never
                    // creates a second loop or wake lock.
                    if (!isServiceStarted) {
                        val myKM =
                            getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                        // The receiver that onCreate registered is replaced, not left registered.
                        receiver?.let { unregisterReceiver(it) }
                        receiver = LockUnlockBroadcastReceiver(myKM)
                        val intentFilter = IntentFilter()
                        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
                        intentFilter.addAction(Intent.ACTION_SCREEN_ON)
                        intentFilter.addAction(Intent.ACTION_USER_PRESENT)
                        registerReceiver(receiver, intentFilter)

                        isServiceStarted = true
                        logScreenMessage("Starting the foreground service task")

                        val powerManager =
                            getSystemService(POWER_SERVICE) as PowerManager
                        // PARTIAL_WAKE_LOCK keeps the CPU running while the screen is off
                        wakeLock = powerManager.newWakeLock(
                            PowerManager.PARTIAL_WAKE_LOCK,
                            "NotificationService::lock"
                        ).apply {
                            // The lock releases itself after 3,600,000 ms, the same length as one
                            // loop delay; nothing here re-acquires it, so later ticks run without
                            // it.
                            acquire(60 * 60 * 1000L /*60 minutes*/)
                        }
                        loopJob = GlobalScope.launch(Dispatchers.IO) {
                            // This reads isServiceStarted once per tick; onDestroy, which
                            // ACTION_STOP's stopSelf also reaches, cancels the current delay.
                            while (isServiceStarted) {
                                // Each tick gets its own child coroutine, so the hourly delay
                                // starts at once rather than after the ping and database work, and
                                // cancelling loopJob cancels this work too.
                                launch(Dispatchers.IO) {
                                    Log.d("NotificationService", "NotificationService is running")
                                    pingFakeServer()

                                    val notificationManager =
                                        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                    val newData = createNotification()

                                    withContext(Dispatchers.Main) {
                                        // Uses the same NOTIFICATION_ID as startForeground, so
                                        // this replaces the foreground notification instead of
                                        // adding a new one.
                                        notificationManager.notify(
                                            NOTIFICATION_ID,
                                            newData
                                        )
                                    }
                                }

                                // One hour between ticks.
                                delay(60 * 60 * 1000L)
                            }
                            // Reached only when the loop finds isServiceStarted false at its
                            // check; a cancel during delay ends the coroutine by exception before
                            // this line.
                            logScreenMessage("End of the loop for the service")
                        }
                    }
                }

                ACTION_REFRESH -> {
                    // Without an earlier start, this instance was just created by refresh's
                    // startForegroundService and made foreground in onCreate, so it is taken down
                    // again; a started instance only logs.
                    if (isServiceStarted) {
                        val onCreateTime = Repository.onCreateTime
                        logScreenMessage("Refresh ${refreshCounter++} times - onCreate time: $onCreateTime\n" +
                                "current time: ${LocalDateTime.now()}\n" +
                                "counter: $counter")
                    } else {
                        logScreenMessage("onStartCommand: service not started")
                        // Passing true also removes the foreground notification.
                        stopForeground(true)
                        stopSelf()
                    }
                }

                // stop also goes through startForegroundService, so stopping a service that was
                // not running first creates it through onCreate, and then this branch ends it.
                ACTION_STOP -> {
                    // Arrêt du WakeLock
                    try {
                        wakeLock?.let { wl ->
                            if (wl.isHeld) {
                                wl.release()
                            }
                        }

                        // Arrêt du service
                        stopForeground(true)
                        stopSelf()
                    } catch (e: Exception) {
                        logScreenMessage("Service stopped without being started: ${e.message}")
                    }

                    // Runs whether or not the try above threw. Setting receiver to null after
                    // unregistering keeps onDestroy from unregistering it a second time.
                    if (isServiceStarted) {
                        logScreenMessage("Stopping the foreground service : ScreenOnOffReceiver")
                        receiver?.let {
                            unregisterReceiver(it)
                        }
                        receiver = null
                        isServiceStarted = false
                    }
                }
            }
        } else {
            // After a START_STICKY restart, onCreate has registered the receiver and shown the
            // notification, but with no action the hourly loop and the wake lock are not started.
            logScreenMessage("with a null intent. It has been probably restarted by the system.")
        }

        // by returning this we make sure the service is restarted if the system kills the service
        return START_STICKY

    }

    /**
     * Reached after stopSelf or when the system ends the service.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The timed lock is released and the loop cancelled here too when the service ends
        // without ACTION_STOP.
        loopJob?.cancel()
        wakeLock?.let { wl ->
            if (wl.isHeld) {
                wl.release()
            }
        }
        if (receiver != null) {
            // unregisterReceiver throws if the receiver is not registered. The catch keeps
            // onDestroy from crashing on that. The receiver that onCreate registered is
            // unregistered here too when the service was never started.
            try {
                logLockFullScreen("Stopping the foreground service : ScreenOnOffReceiver")
                receiver?.let {
                    unregisterReceiver(it)
                }
                // Clearing the flag also ends the loop at its next check if cancellation has not
                // already ended it.
                isServiceStarted = false
            } catch (e: java.lang.Exception) {
                logScreenMessage("The service has been destroyed $e")
            }
        }
    }

    /**
     * Called when the user removes the app's task; schedules a new start of this service about one
     * second later so the hourly work resumes.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        val restartServiceIntent = Intent(applicationContext, NotificationService::class.java)
        restartServiceIntent.setPackage(packageName)
        // The restarted service runs its start action again: hourly task and wake lock.
        restartServiceIntent.action = ACTION_START
        // Request code 1 with FLAG_UPDATE_CURRENT reuses a matching earlier pending intent, so an
        // alarm set again with it replaces the old one instead of adding another.
        val restartServicePendingIntent = PendingIntent.getService(
            this, 1, restartServiceIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarmService =
            applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Kotlin's index-set syntax calls AlarmManager.set(type, triggerAtMillis, operation).
        // ELAPSED_REALTIME does not wake the device, so a sleeping device gets the start when it
        // next wakes.
        alarmService[AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000] =
            restartServicePendingIntent
    }

    /**
     * Sends a ping to a fake server.
     *
     * This function makes use of the Fuel library t send an HTTP POST request to a fake server endpoint.
     * It constructs a JSON body containing the device ID and the current timestamp, then sends the request.
     */
    fun pingFakeServer() {
        // Define the date format for the current timestamp
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")

        // Define the URL for the fake server endpoint; the system property ping.url points it elsewhere
        val url = System.getProperty("ping.url", "https://jsonplaceholder.typicode.com/posts")

        // Get the current timestamp
        val createdAt: String = dateFormat.format(Date())

        // Construct the JSON body with the device ID and timestamp
        val json = """
                {
                    "deviceId": "${Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)}",
                    "createdAt": "$createdAt"
                }
            """

        // The catch covers only errors thrown while building and sending off the request; response
        // with a callback returns without waiting, so network failures arrive in the callback as
        // the error half of the result.
        try {
            Fuel.post(url)
                .jsonBody(json)
                .response { request, response, result ->
                    val (bytes, error) = result
                    // The result holds either the body bytes or an error: on success the bytes are
                    // logged as UTF-8 text, otherwise the error message is logged.
                    if (bytes != null) {
                        val dataString = String(bytes, Charsets.UTF_8)
                        logScreenMessage("[response bytes] $dataString")
                    } else {
                        logScreenMessage("[response error] ${error?.message}")
                    }
                }
        } catch (e: Exception) {
            // Handle any exceptions that may occur
            logScreenMessage("Error making the request: ${e.message}")
        }
    }

    companion object {
        const val ANDROID_CHANNEL_ID =
            "com.garmedor.norwegian5000wordswithpictures.lockscreenmessage.service.LOCK_SCREEN_MESSAGE_SERVICE_CHANNEL"
        /**
         * Shared by startForeground and the hourly notify so both address the same notification.
         */
        private const val NOTIFICATION_ID = 44556677
        private const val ACTION_START =
            "com.garmedor.norwegian5000wordswithpictures.lockscreenmessage.service.start"
        private const val ACTION_STOP =
            "com.garmedor.norwegian5000wordswithpictures.lockscreenmessage.service.stop"
        private const val ACTION_REFRESH =
            "com.garmedor.norwegian5000wordswithpictures.lockscreenmessage.service.refresh"

        /**
         * startForegroundService can throw, for example when the app may not start a foreground
         * service from the background; the exception is only logged and the service does not
         * start.
         */
        fun start(context: Context) {
            val intent = Intent(context.applicationContext, NotificationService::class.java).apply {
                action = ACTION_START
            }
            try {
                context.startForegroundService(intent)
            } catch (exp:Exception){
                logLockFullScreen("$exp exception when call startService")
            }
        }

        fun refresh(context: Context) {
            val intent = Intent(context.applicationContext, NotificationService::class.java).apply {
                action = ACTION_REFRESH
            }
            try {
                context.startForegroundService(intent)
            } catch (exp:Exception){
                logLockFullScreen("$exp exception when call startService")
            }
        }

        /**
         * Like start and refresh, this sends its action through startForegroundService, so the
         * service enters the foreground briefly even when it is only being stopped.
         */
        fun stop(context: Context) {
            val intent = Intent(context.applicationContext, NotificationService::class.java).apply {
                action = ACTION_STOP
            }
            try {
                context.startForegroundService(intent)
            } catch (exp:Exception){
                logLockFullScreen("$exp exception when call startService")
            }
        }
    }
}
