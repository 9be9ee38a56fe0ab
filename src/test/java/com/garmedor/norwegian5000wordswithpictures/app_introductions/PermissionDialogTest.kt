/*
 * Checks the dialogs the intro shows when notifications are refused or overlays are not allowed,
 * and where each button leads. Each test sets the overlay permission and the notification state
 * through Robolectric shadows before launching, then reads the latest dialog after idling the main
 * looper.
 */
package com.garmedor.norwegian5000wordswithpictures.app_introductions

import android.Manifest
import android.app.Dialog
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import com.garmedor.norwegian5000wordswithpictures.R
import com.garmedor.norwegian5000wordswithpictures.TestHost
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class PermissionDialogTest {
    /**
     * The app's package as a package: URI, the data that the overlay settings intent carries.
     */
    private val packageUri = Uri.parse("package:com.garmedor.norwegian5000wordswithpictures")

    @Before
    fun install() {
        TestHost.install()
    }

    /**
     * The looper is idled so that posted work has run; the helper fails unless the latest dialog
     * is on screen.
     */
    private fun shownDialog(): Dialog {
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }
    }

    @Test
    fun refusedNotificationsAskToOpenTheAppsSettings() {
        // Overlays are allowed here so that only the notification dialog appears.
        ShadowSettings.setCanDrawOverlays(true)
        val notificationManager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        shadowOf(notificationManager).setNotificationsEnabled(false)
        val activity = Robolectric.buildActivity(AppIntroActivity::class.java).setup().get()
        // The intro requests POST_NOTIFICATIONS on its own; the test answers with a denial through
        // onRequestPermissionsResult.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)
        )

        val dialog = shownDialog()
        // The title and body are the English texts, since no translation files or saved language
        // exist after install.
        assertEquals("Reminder notifications have been turned off", dialog.findViewById<TextView>(R.id.tvTitle).text)
        assertEquals("Please enable this function to get more vocabulary", dialog.findViewById<TextView>(R.id.tvBody).text)
        dialog.findViewById<TextView>(R.id.btnPositive).performClick()
        val started = shadowOf(activity).nextStartedActivity
        // Confirm opens this app's details settings page and closes the dialog.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.action)
        assertEquals(Uri.fromParts("package", activity.packageName, null), started.data)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun overlaysNotAllowedAskToOpenTheOverlaySettings() {
        ShadowSettings.setCanDrawOverlays(false)
        val activity = Robolectric.buildActivity(AppIntroActivity::class.java).setup().get()

        shownDialog().findViewById<TextView>(R.id.btnPositive).performClick()
        val started = shadowOf(activity).nextStartedActivity
        // Intents are compared as URI strings, since Intent has no value equality.
        assertEquals(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri).toUri(0), started.toUri(0))
    }

    @Test
    fun cancelOnlyClosesTheDialog() {
        ShadowSettings.setCanDrawOverlays(false)
        val activity = Robolectric.buildActivity(AppIntroActivity::class.java).setup().get()

        val dialog = shownDialog()
        dialog.findViewById<TextView>(R.id.btnNegative).apply { assertEquals("Cancel", text) }.performClick()
        assertFalse(dialog.isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
