package com.garmedor.norwegian5000wordswithpictures

import android.os.Environment
import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The host's part in the tests: the app's data folder, the storage stand-in's bucket, the clock. */
object TestHost {
    val appFolder: File
        get() = File(Environment.getDataDirectory(), "data/com.garmedor.norwegian5000wordswithpictures")

    /** Makes the apps' data folder afresh, as a new phone's installer would; returns a new, empty bucket. */
    fun install(): File {
        appFolder.parentFile!!.deleteRecursively()
        appFolder.mkdirs()
        val bucket = Files.createTempDirectory("bucket").toFile()
        System.setProperty("firebase.storage.bucket", bucket.path)
        return bucket
    }

    fun File.put(path: String, text: String) = File(this, path).apply {
        parentFile!!.mkdirs()
        writeText(text)
    }

    /** An archive of these entries, names ending in / being folders. */
    fun File.putZip(path: String, vararg entries: Pair<String, String>) = File(this, path).apply {
        parentFile!!.mkdirs()
        ZipOutputStream(outputStream()).use { zip ->
            entries.forEach { (name, text) ->
                zip.putNextEntry(ZipEntry(name))
                zip.write(text.toByteArray())
                zip.closeEntry()
            }
        }
    }

    /** Lets the clock, the main looper and the app's own threads run until the condition holds. */
    fun runUntil(condition: () -> Boolean) {
        repeat(300) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        assertTrue(condition())
    }
}
