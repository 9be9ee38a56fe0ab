// The app's start: Robolectric is the app's host here. As a phone would, it makes the app's data
// folder, resolves the launcher activity from the manifest and launches it, runs the service that
// the app starts, lets the loopers run, and writes what the screen shows to target/screen.png.
// Run it with `mvn test -Dtest=AppStart` (README); the storage stand-in reads the sample bucket in
// stubs/bucket, and the notification service pings a server that this start runs on loopback,
// unless -Dfirebase.storage.bucket or -Dping.url say otherwise.
package com.garmedor.norwegian5000wordswithpictures

import android.app.Activity
import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/posts") { exchange ->
                println("Ping received: " + exchange.requestBody.readBytes().decodeToString().replace(Regex("\\s+"), " ").trim())
                exchange.sendResponseHeaders(201, -1)
                exchange.close()
            }
            start()
        }
        System.getProperties().putIfAbsent("ping.url", "http://127.0.0.1:${server.address.port}/posts")
        System.getProperties().putIfAbsent("firebase.storage.bucket", File("stubs/bucket").absolutePath)

        val application = RuntimeEnvironment.getApplication()
        File(Environment.getDataDirectory(), "data/" + application.packageName).mkdirs()
        val launchIntent = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launchIntent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, launchIntent).setup().get()

        // The setup runs half a second after the start, on its own thread, and the downloads on
        // theirs: let the clock and the main looper run while they work.
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(25)
            shadowOf(application).nextStartedService?.let { intent ->
                Robolectric.buildService(Class.forName(intent.component!!.className) as Class<android.app.Service>, intent)
                    .create().startCommand(0, 1)
            }
        }

        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { dialog ->
            canvas.translate((screen.width - dialog.width) / 2f, (screen.height - dialog.height) / 2f)
            dialog.draw(canvas)
        }
        File("target").mkdirs()
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val notifications = application.getSystemService(NotificationManager::class.java).activeNotifications
        notifications.forEach { println("Notification: " + it.notification.extras.getString("android.title")) }
        println("Data folder: " + File(Environment.getDataDirectory(), "data/" + application.packageName).list()!!.sorted())
        println("Screen: " + File("target/screen.png").absolutePath)
        server.stop(0)
    }
}
