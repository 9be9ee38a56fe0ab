/*
 * Robolectric tests of the first-run data setup and of the download managers, fed from a bucket
 * folder that TestHost.install returns and the tests fill through put and putZip. The setup tests
 * launch AppIntroActivity and wait on its SetupDataViewModel until the downloads report finished.
 * They then check the folders, the fetched and unzipped files and the progress value. The last
 * test drives DownloadManagerFirebase and MyDownloadManager directly and compares the exact order
 * of listener callbacks for a present object, a missing one and a file already on disk.
 */
package com.garmedor.norwegian5000wordswithpictures.app_introductions

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.garmedor.norwegian5000wordswithpictures.TestHost
import com.garmedor.norwegian5000wordswithpictures.TestHost.put
import com.garmedor.norwegian5000wordswithpictures.TestHost.putZip
import com.garmedor.norwegian5000wordswithpictures.settings.helpers.download.DataDownloadType
import com.garmedor.norwegian5000wordswithpictures.settings.helpers.download.DownloadManagerFirebase
import com.garmedor.norwegian5000wordswithpictures.settings.helpers.download.MyDownloadListener
import com.garmedor.norwegian5000wordswithpictures.settings.helpers.download.MyDownloadManager
import com.garmedor.norwegian5000wordswithpictures.settings.helpers.translation.FileNameTranslator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SetupDataTest {
    private lateinit var bucket: File

    @Before
    fun install() {
        bucket = TestHost.install()
    }

    /**
     * The activity's setup call returns before the downloads end, so this waits until
     * isDownloadFinished is true before any caller checks files.
     */
    private fun startSetup(): SetupDataViewModel {
        val activity = Robolectric.buildActivity(AppIntroActivity::class.java).setup().get()
        val viewModel = ViewModelProvider(activity)[SetupDataViewModel::class.java]
        TestHost.runUntil { viewModel.isDownloadFinished().value == true }
        return viewModel
    }

    @Test
    fun setupMakesTheFoldersAndFetchesAndUnpacksTheData() {
        // Each translator file holds its own enum name under English, so a mix-up between files
        // would show in the comparison.
        FileNameTranslator.values().forEach { bucket.put("app_translator_support/${it.fileName}", "{\"English\": \"${it.name}\"}") }
        bucket.put("google_credentials/credential.json", "{}")
        bucket.putZip("data_wallpaper/data_root_wallpaper.zip", "data_wallpaper/image/a.png" to "png")
        // The entry ../x checks that unpacking writes nothing outside the app folder; data_root/
        // with empty content is a directory entry.
        bucket.putZip("data/data_root.zip", "data_root/" to "", "data_root/words.json" to "[]", "../x" to "out")

        val viewModel = startSetup()

        val app = TestHost.appFolder
        listOf("data/audio", "data_languages/json", "grammar/pdf", "game_data/icon", "book_data/audio", "data_saved")
            .forEach { assertTrue(it, File(app, it).isDirectory) }
        // The other downloads run beside data_root's, each on its own thread.
        val credential = File(app, "google_credentials/credential.json")
        // credential.json holds the two bytes {}, so length 2 means its copy has finished, not
        // just begun.
        TestHost.runUntil { File(app, "data_wallpaper/image/a.png").exists() && credential.length() == 2L }
        FileNameTranslator.values().forEach {
            val file = File(app, "app_translator_support/${it.fileName}")
            TestHost.runUntil { file.length() > 0 }
            assertEquals("{\"English\": \"${it.name}\"}", file.readText())
        }
        assertEquals("[]", File(app, "data_root/words.json").readText())
        assertFalse(File(app.parentFile, "x").exists())
        assertEquals(100, viewModel.getDataViewModel().value)
    }

    @Test
    fun missingObjectsDoNotStopTheRestOfTheSetup() {
        bucket.putZip("data/data_root.zip", "data_root/" to "", "data_root/words.json" to "[]")

        startSetup()

        assertTrue(File(TestHost.appFolder, "data_root/words.json").exists())
        assertFalse(File(TestHost.appFolder, "google_credentials/credential.json").exists())
    }

    /**
     * Records each callback of both listener interfaces as a string, so the whole order is checked
     * in one assertion.
     */
    private class Recorder : DownloadManagerFirebase.DownloadListener, MyDownloadListener {
        val events = mutableListOf<String>()
        override fun onStartDownload() { events += "start" }
        override fun onProgress(progress: Int) { events += "progress $progress" }
        override fun onFinishDownload() { events += "finish" }
        override fun onFail(errorInfo: String) { events += "fail $errorInfo" }
    }

    @Test
    fun firebaseDownloadReportsEachStep() {
        File(TestHost.appFolder, "support_files").mkdirs()
        // 10000 bytes copy in chunks of 8192: 8192 of 10000 truncates to 81 percent, then 10000
        // gives 100.
        bucket.put("support_files/present.json", "x".repeat(10000))
        val present = Recorder()
        DownloadManagerFirebase.sharedInstance.download(DataDownloadType.SupportFiles, "present.json", present)
        val missing = Recorder()
        // The missing object fails with an error naming support_files/missing.json, so this
        // listener gets start and then one fail.
        DownloadManagerFirebase.sharedInstance.download(DataDownloadType.SupportFiles, "missing.json", missing)
        TestHost.runUntil { present.events.last() == "finish" && missing.events.size == 2 }

        assertEquals(listOf("start", "progress 81", "progress 100", "finish"), present.events)
        assertEquals("start", missing.events[0])
        assertTrue(missing.events[1], missing.events[1].startsWith("fail") && "support_files/missing.json" in missing.events[1])
        assertEquals(10000, File(TestHost.appFolder, "support_files/present.json").length())

        // A file that is already there is not fetched again, and counts as downloaded.
        bucket.put("support_files/present.json", "changed")
        val again = Recorder()
        DownloadManagerFirebase.sharedInstance.download(DataDownloadType.SupportFiles, "present.json", again)
        val mine = Recorder()
        MyDownloadManager(mine).download(DataDownloadType.SupportFiles, "present.json")
        // Gives any download thread time to post, then runs the main looper so every posted
        // callback arrives before the comparison.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("start", "finish"), again.events)
        assertEquals(listOf("start", "finish"), mine.events)
        assertEquals(10000, File(TestHost.appFolder, "support_files/present.json").length())
    }
}
