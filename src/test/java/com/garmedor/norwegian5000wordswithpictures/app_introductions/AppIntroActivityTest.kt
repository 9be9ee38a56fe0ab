/*
 * Drives the intro activity through Robolectric: page navigation, the language page's saving and
 * setup progress, a failed download and the brand-dependent autostart screen. Each test starts
 * from a fresh app data folder and an empty bucket, and it idles the main looper before reading
 * state that posted work changes.
 */
package com.garmedor.norwegian5000wordswithpictures.app_introductions

import android.content.ComponentName
import android.os.Build
import android.os.Looper
import android.widget.ListView
import android.widget.ProgressBar
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.garmedor.norwegian5000wordswithpictures.R
import com.garmedor.norwegian5000wordswithpictures.TestHost
import com.garmedor.norwegian5000wordswithpictures.TestHost.putZip
import com.garmedor.norwegian5000wordswithpictures.settings.helpers.translation.Translator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppIntroActivityTest {
    /**
     * Empty at each start; a test puts archives in it for the setup to download.
     */
    private lateinit var bucket: File

    @Before
    fun install() {
        bucket = TestHost.install()
    }

    private fun launch() = Robolectric.buildActivity(AppIntroActivity::class.java).setup().get()

    private fun AppIntroActivity.page() = findViewById<ViewPager2>(R.id.viewPager2).currentItem

    @Test
    fun buttonsAndTheBackKeyMoveOnePage() {
        val activity = launch()
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager2)
        // Eight pages; index 7, the last, is the language page that the later tests open.
        assertEquals(8, pager.adapter!!.itemCount)
        val back = activity.findViewById<android.view.View>(R.id.btnBack)
        val indicator = activity.findViewById<android.view.View>(R.id.lvIndicator)
        assertFalse(back.isVisible)

        activity.findViewById<android.view.View>(R.id.btnNext).performClick()
        // Page changes run through the main looper, so it is idled before the page is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, activity.page())
        assertTrue(back.isVisible)
        back.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, activity.page())

        // On the last page the indicator row hides, and the back key steps back a page rather than
        // leaving.
        pager.setCurrentItem(7, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(indicator.isVisible)
        activity.onBackPressed()
        assertEquals(6, activity.page())
        assertTrue(indicator.isVisible)

        // On the first page the back key neither moves nor finishes the activity.
        pager.setCurrentItem(0, false)
        activity.onBackPressed()
        assertEquals(0, activity.page())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun languagePageSavesTheChoiceAndShowsTheSetupsProgress() {
        // An archive holding only an empty data_root folder is enough for the download to succeed;
        // the last check expects that folder in the app's data folder.
        bucket.putZip("data/data_root.zip", "data_root/" to "")
        val controller = Robolectric.buildActivity(AppIntroActivity::class.java).setup()
        val activity = controller.get()
        activity.findViewById<ViewPager2>(R.id.viewPager2).setCurrentItem(7, false)
        shadowOf(Looper.getMainLooper()).idle()
        val progress = activity.findViewById<ProgressBar>(R.id.pbSetup)
        assertTrue(progress.isVisible)

        val viewModel = ViewModelProvider(activity)[SetupDataViewModel::class.java]
        // The setup works on its own threads, so time is let pass until the ViewModel reports
        // success.
        TestHost.runUntil { viewModel.isDownloadFinished().value == true }
        assertFalse(progress.isVisible)
        assertEquals(100, progress.progress)

        val languages = activity.findViewById<ListView>(R.id.lvLanguage)
        // Position 1 of the languages array; its text is what gets saved.
        languages.performItemClick(null, 1, 1)
        assertEquals("Deutsch", Translator.languageFile.readText())

        // A rotation recreates the intro; the choice and the data stay.
        controller.recreate()
        assertEquals("Deutsch", Translator.languageFile.readText())
        assertTrue(File(TestHost.appFolder, "data_root").isDirectory)
    }

    @Test
    fun aFailedDataDownloadIsShownOnTheLanguagePage() {
        val activity = launch()
        activity.findViewById<ViewPager2>(R.id.viewPager2).setCurrentItem(7, false)
        val viewModel = ViewModelProvider(activity)[SetupDataViewModel::class.java]
        // With the bucket left empty, the download fails and reports false.
        TestHost.runUntil { viewModel.isDownloadFinished().value == false }
        assertFalse(activity.findViewById<ProgressBar>(R.id.pbSetup).isVisible)
        assertEquals(activity.getString(R.string.setup_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun autoStartScreenOpensOnlyForAKnownBrand() {
        // BRAND is static final, so reflection sets it; mixed case still matches because the
        // helper lowercases it.
        ReflectionHelpers.setStaticField(Build::class.java, "BRAND", "Xiaomi")
        val activity = launch()
        assertEquals(
            ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            shadowOf(activity).nextStartedActivity.component
        )

        ReflectionHelpers.setStaticField(Build::class.java, "BRAND", "google")
        // A brand missing from the helper's map starts no activity.
        assertNull(shadowOf(launch()).nextStartedActivity)
    }
}
