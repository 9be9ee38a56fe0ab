/*
 * Runs the first-launch introduction. On a fresh start it deletes a fixed set of folders under the
 * app's private data path, then shows eight pages in a ViewPager2 whose last page is the language
 * picker. The page-change callback and the back and next buttons keep the indicator and the back
 * button in step with the current index. After the pager is wired, a background thread seeds
 * sample reminders into an empty reminder store and starts NotificationService. Meanwhile the main
 * thread checks the notification and draw-over-apps permissions and posts dialogs that send the
 * user to system settings.
 */
package com.garmedor.norwegian5000wordswithpictures.app_introductions

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.WindowManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.garmedor.norwegian5000wordswithpictures.R
import com.garmedor.norwegian5000wordswithpictures.databinding.ActivityIntroBinding
import com.garmedor.norwegian5000wordswithpictures.notifications.foregroundservice.utils.AutoStartHelper
import com.garmedor.norwegian5000wordswithpictures.notifications.lockscreenmessage.service.NotificationService
import com.garmedor.norwegian5000wordswithpictures.notifications.notificationreminder.MainModel
import com.garmedor.norwegian5000wordswithpictures.notifications.notificationreminder.data.ReminderDbHelper
import com.garmedor.norwegian5000wordswithpictures.notifications.notificationreminder.data.SampleDataHelper
import com.garmedor.norwegian5000wordswithpictures.notifications.notificationreminder.reminder.Model
import com.garmedor.norwegian5000wordswithpictures.settings.helpers.dialog.BeautifulDialog
import com.garmedor.norwegian5000wordswithpictures.settings.helpers.dialog.body
import com.garmedor.norwegian5000wordswithpictures.settings.helpers.dialog.hideNegativeButton
import com.garmedor.norwegian5000wordswithpictures.settings.helpers.dialog.onNegative
import com.garmedor.norwegian5000wordswithpictures.settings.helpers.dialog.onPositive
import com.garmedor.norwegian5000wordswithpictures.settings.helpers.dialog.position
import com.garmedor.norwegian5000wordswithpictures.settings.helpers.dialog.title
import com.garmedor.norwegian5000wordswithpictures.settings.helpers.dialog.type
import com.garmedor.norwegian5000wordswithpictures.settings.helpers.translation.FileNameTranslator
import com.garmedor.norwegian5000wordswithpictures.settings.helpers.translation.Translator
import com.garmedor.norwegian5000wordswithpictures.vocabularies.language.fragments.SetLanguageFragment
import java.io.File

class AppIntroActivity : AppCompatActivity() {

    private lateinit var mBinding: ActivityIntroBinding
    /**
     * Sets the page order for the pager: indices 0 to 6 are the welcome pages and index 7, the
     * last, is SetLanguageFragment. The page callback and the next button both read its size, so
     * adding or removing a page shifts where the indicator hides.
     */
    val mFragmentList = ArrayList<Fragment>()
    private  lateinit var mSetupDataViewModel: SetupDataViewModel
    /**
     * Filled by addToList with four placeholder strings each time onCreate runs.
     */
    private val data = mutableListOf<String>()
    /**
     * Assigned only on API 33 and above when notifications are off. On any other path it stays
     * uninitialised, so reading it there would throw UninitializedPropertyAccessException.
     */
    private lateinit var mActivityResultLauncher: ActivityResultLauncher<String>

    /**
     * Hides the status and navigation bars. A swipe from the screen edge shows them briefly, and
     * then they hide again. If the decor view has no insets controller, the method returns and
     * leaves the bars as they are.
     */
    private fun hideSystemBars() {
        val windowInsetsController =
            ViewCompat.getWindowInsetsController(window.decorView) ?: return
        //Configure the behavior of the hidden system bars
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        //Hide the system bars
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Back moves the pager one page left, and on page 0 it does nothing. Because super is not
     * called, the back key never finishes this activity from here.
     */
    override fun onBackPressed() {
        mBinding.viewPager2.let {
            if (it.currentItem != 0) {
                it.currentItem = it.currentItem - 1
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        hideSystemBars()
        // Keeps the display on for as long as this window is visible, which covers the whole
        // intro.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The binding root replaces the view set by the first setContentView. From here on, only
        // views reached through mBinding are wired up.
        mBinding = ActivityIntroBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        // A fresh start of this activity wipes these directories under the app's private data
        // folder; a recreation, such as after a configuration change, keeps them. This happens
        // synchronously on the main thread, before the pager or the reminder seeding is set up.
        val listTmps = listOf(
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data_root"),
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data"),
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/topic_images"),
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data/audio"),
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data/image"),
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data/json"),

            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data_root_book"),
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/book_data"),
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/book_images"),
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/book_data/json"),
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/book_data/audio"),

            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/game_data"),
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/game_data/data"),
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/game_data/audios"),
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/game_data/backgrounds"),
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/game_data/icons"),

            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/app_translator_support"),
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/words_dictionary"),
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/databases"),
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/dictionary_search"),
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/shared_prefs"),
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/support_files"),

            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data_saved"),
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/progress_datetime"),
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/progress_datetime_purchase"),
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/vocabulary_review"),
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/screenshot_lets_me_speak"),
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/google_credentials")
        )
        // A path that does not exist is harmless: isDirectory is false for it, and delete simply
        // returns false.
        if (savedInstanceState == null) {
            for (i in 0 until listTmps.size) {
                deleteRecursive(listTmps[i])
            }
        }

        // ViewModelProvider scopes the instance to this activity, so the same SetupDataViewModel
        // is returned after a configuration change.
        mSetupDataViewModel = ViewModelProvider(this)[SetupDataViewModel::class.java]
        addToList()
        mFragmentList.add(Welcome0Fragment())
        mFragmentList.add(Welcome1Fragment())
        mFragmentList.add(Welcome2Fragment())
        mFragmentList.add(Welcome3Fragment())
        mFragmentList.add(Welcome4Fragment())
        mFragmentList.add(Welcome5Fragment())
        mFragmentList.add(Welcome6Fragment())
        // Stays last, so it is the page at index size minus 1, where the indicator is hidden.
        mFragmentList.add(SetLanguageFragment())
        with(mBinding) {
            viewPager2.let {
                // Hands the fragment list to the adapter; the adapter's item count follows this
                // list of eight.
                val adapter = AppIntroViewPagerFragmentAdapter(activity = this@AppIntroActivity, fragments = mFragmentList)
                it.adapter = adapter
                it.orientation = ViewPager2.ORIENTATION_HORIZONTAL
                it.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        // With eight pages, the indicator hides only at position 7, the language
                        // page. The back button hides only at position 0.
                        lvIndicator.isVisible = position != mFragmentList.size - 1
                        btnBack.isVisible = position != 0
                    }
                })
            }
            // Binds the indicator to the pager so its dots follow the current page.
            indicator.setViewPager(mBinding.viewPager2)

            btnBack.setOnClickListener {
                // Makes a 10-pixel fake drag, with the opposite sign to the next button's drag.
                // The actual page change comes from setCurrentItem with smoothScroll false, so
                // there is no slide animation.
                viewPager2.beginFakeDrag()
                viewPager2.fakeDragBy(10f)
                viewPager2.endFakeDrag()
                viewPager2.let { if(it.currentItem != 0) it.setCurrentItem(it.currentItem - 1, false)}
            }
            btnNext.setOnClickListener {
                viewPager2.beginFakeDrag()
                viewPager2.fakeDragBy(-10f)
                viewPager2.endFakeDrag()
                // ViewPager2 clamps a request past the end to the last item. On page 7 of 8 the
                // call asks for index 8, and the pager stays on the language page.
                viewPager2.let { if(it.currentItem < mFragmentList.size) it.setCurrentItem(it.currentItem + 1, false)}
            }
        }
        // Seeding runs on its own thread, so it can overlap the permission checks below. The
        // dialogs are posted to the main looper, so they appear only after onCreate returns.
        createDataReminder()
        checkPermissionNotification()
        checkPermissionDrawOverOtherApps()
        AutoStartHelper.shareInstance.getAutoStartPermission(this)
    }

    /**
     * Deletes children depth-first before the entry itself, because File.delete only removes empty
     * directories. For a plain file, only delete is called, and a false result is ignored.
     */
    private fun deleteRecursive(fileOrDirectory: File) {
        if (fileOrDirectory.isDirectory()) {
            for (child in fileOrDirectory.listFiles()!!) {
                deleteRecursive(child)
            }
        }
        fileOrDirectory.delete()
    }

    /**
     * On API 33 and above, this asks for POST_NOTIFICATIONS only when notifications are currently
     * off; if they are on, nothing happens. Below API 33 there is no runtime permission, so
     * checkNotificationsEnabled tests the app and channel settings instead.
     */
    private fun checkPermissionNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val notificationManager = NotificationManagerCompat.from(this)
            if (!notificationManager.areNotificationsEnabled()) {
                // registerForActivityResult must be called before the activity reaches STARTED.
                // That holds here because this method runs from onCreate.
                mActivityResultLauncher = registerForActivityResult(
                    ActivityResultContracts.RequestPermission()
                ) { result ->
                    if (!result) {
                        // Runs only on denial. Each translator lookup may return null, and then
                        // the English literal after ?: is shown instead.
                        val titleConfirm =
                            Translator.getTranslator(FileNameTranslator.Confirm.getFileName())
                        val titleCancel =
                            Translator.getTranslator(FileNameTranslator.Cancel.getFileName())
                        val titleReminderNotificationsHaveBeenTurnedOff =
                            Translator.getTranslator(
                                FileNameTranslator.ReminderNotificationsHaveBeenTurnedOff.getFileName(),
                            )
                        val titlePleaseEnableThisFunctionToGetMoreVocabulary =
                            Translator.getTranslator(
                                FileNameTranslator.PleaseEnableThisFunctionToGetMoreVocabulary.getFileName(),
                            )
                        // Posting to the main looper defers the dialog until the current callback
                        // has finished.
                        Handler(Looper.getMainLooper()).post {
                            BeautifulDialog
                                .build(this)
                                .title(
                                    title = titleReminderNotificationsHaveBeenTurnedOff ?: "Reminder notifications have been turned off",
                                    titleColor = R.color.black
                                )
                                .body(
                                    body = titlePleaseEnableThisFunctionToGetMoreVocabulary ?: "Please enable this function to get more vocabulary",
                                    bodyColor = R.color.black
                                )
                                .type(BeautifulDialog.TYPE.NOTIFICATION_PERMISSION)
                                .position(BeautifulDialog.POSITIONS.CENTER)
                                .onPositive(
                                    titleConfirm ?: "Confirm") {
                                    // Opens this app's system details page, where the user can
                                    // switch notifications on. The package URI built from
                                    // packageName selects the app.
                                    val intent =
                                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    val uri: Uri =
                                        Uri.fromParts("package", packageName, null)
                                    intent.data = uri
                                    startActivity(intent)
                                }
                                .onNegative(text = titleCancel ?: "Cancel"){
                                }
                                .hideNegativeButton(statusBool = false)
                        }
                    }
                }
                // Shows the system permission prompt. Its boolean result reaches the callback
                // registered above.
                mActivityResultLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        } else {
            checkNotificationsEnabled()
        }

    }

    /**
     * Returns true only when notifications are on at app level and no channel is set to
     * IMPORTANCE_NONE. For example, an app that is enabled but has one blocked channel returns
     * false. Before API 26, notificationChannels is empty, so only the app-level flag counts.
     */
    private fun areNotificationsEnabled(notificationManager: NotificationManagerCompat): Boolean {
        return notificationManager.areNotificationsEnabled() &&
                notificationManager.notificationChannels.firstOrNull { it.importance == NotificationManager.IMPORTANCE_NONE } == null
    }

    /**
     * Shows the same dialog as the denial path above, but straight away rather than after a
     * permission result.
     */
    private fun checkNotificationsEnabled() {
        val notificationManager = NotificationManagerCompat.from(this)
        if (!areNotificationsEnabled(notificationManager)) {
            val titleConfirm =
                Translator.getTranslator(FileNameTranslator.Confirm.getFileName())
            val titleCancel =
                Translator.getTranslator(FileNameTranslator.Cancel.getFileName())
            val titleReminderNotificationsHaveBeenTurnedOff =
                Translator.getTranslator(FileNameTranslator.ReminderNotificationsHaveBeenTurnedOff.getFileName())
            val titlePleaseEnableThisFunctionToGetMoreVocabulary =
                Translator.getTranslator(FileNameTranslator.PleaseEnableThisFunctionToGetMoreVocabulary.getFileName())
            Handler(Looper.getMainLooper()).post {
                BeautifulDialog
                    .build(this)
                    .title(
                        title = titleReminderNotificationsHaveBeenTurnedOff ?: "Reminder notifications have been turned off",
                        titleColor = R.color.black
                    )
                    .body(
                        body = titlePleaseEnableThisFunctionToGetMoreVocabulary ?: "Please enable this function to get more vocabulary",
                        bodyColor = R.color.black
                    )
                    .type(BeautifulDialog.TYPE.NOTIFICATION_PERMISSION)
                    .position(BeautifulDialog.POSITIONS.CENTER)
                    .onPositive(
                        titleConfirm ?: "Confirm") {
                        val intent =
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        val uri: Uri =
                            Uri.fromParts("package", packageName, null)
                        intent.data = uri
                        startActivity(intent)
                    }
                    .onNegative(text = titleCancel ?: "Cancel"){
                    }
                    .hideNegativeButton(statusBool = false)
            }
        }

    }


    /**
     * When the app may not draw over other apps, this posts a dialog with the same translated
     * title and body as the notification prompt. Only the positive action differs: it opens the
     * overlay settings.
     */
    private fun checkPermissionDrawOverOtherApps() {
        if (!drawOverOtherAppsEnabled(this)) {
            val titleConfirm =
                Translator.getTranslator(FileNameTranslator.Confirm.getFileName())
            val titleCancel =
                Translator.getTranslator(FileNameTranslator.Cancel.getFileName())
            val titleReminderNotificationsHaveBeenTurnedOff =
                Translator.getTranslator(FileNameTranslator.ReminderNotificationsHaveBeenTurnedOff.getFileName())
            val titlePleaseEnableThisFunctionToGetMoreVocabulary =
                Translator.getTranslator(FileNameTranslator.PleaseEnableThisFunctionToGetMoreVocabulary.getFileName())
            Handler(Looper.getMainLooper()).post {
                BeautifulDialog
                    .build(this)
                    .title(
                        title = titleReminderNotificationsHaveBeenTurnedOff ?: "Reminder notifications have been turned off",
                        titleColor = R.color.black
                    )
                    .body(
                        body = titlePleaseEnableThisFunctionToGetMoreVocabulary ?: "Please enable this function to get more vocabulary",
                        bodyColor = R.color.black
                    )
                    .type(BeautifulDialog.TYPE.NOTIFICATION_PERMISSION)
                    .position(BeautifulDialog.POSITIONS.CENTER)
                    .onPositive(
                        titleConfirm ?: "Confirm") {
                        // Passes the activity as the context, so the settings screen opens in the
                        // activity's own task.
                        startPermissionActivity(this)
                    }
                    .onNegative(text = titleCancel ?: "Cancel"){
                    }
                    .hideNegativeButton(statusBool = false)
            }
        }
    }

    /**
     * Settings.canDrawOverlays reports whether the user has granted this app the overlay
     * permission.
     */
    private fun drawOverOtherAppsEnabled(context: Context): Boolean {
        return Settings.canDrawOverlays(context)
    }

    /**
     * Open activity permission.
     * */
    fun startPermissionActivity(context: Context) {
        // The package URI makes the overlay settings screen open directly on this app's entry,
        // rather than on the list of all apps.
        val permissionIntent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:" + context.packageName)
        )
        context.startActivity(permissionIntent)
    }


    /**
     * Runs on a new thread so that database reads and writes stay off the main thread. Sample
     * reminders are written only when the store holds none, so a later run, such as after
     * rotation, leaves existing reminders untouched. NotificationService.start runs in every case,
     * after any seeding.
     */
    private fun createDataReminder() {
        Thread {
            val databaseNotification = ReminderDbHelper()
            val mainModel = MainModel(databaseNotification)
            val listOrders = mainModel.loadAllReminders()
            if(listOrders.isEmpty()) {
                val model = Model(databaseNotification)
                // A null result from loadSampleData skips the loop. Each entry goes through
                // setReminderData and setHourAndMinute before createReminder, so the model holds
                // that entry's time when the reminder is created. The name, image, desc, note and
                // days fields must be non-null. Otherwise the !! throws, which ends the thread
                // before the service starts.
                SampleDataHelper.loadSampleData(this)?.forEach {
                    model.setReminderData(it)
                    model.setHourAndMinute(it.hour, it.minute)
                    model.createReminder(
                        it.name!!, it.type, it.image!!, it.desc!!, it.note!!, it.days!!, it.administered
                    )
                }
            }
            NotificationService.start(this)
        }.start()
    }

    /**
     * Because 1 until 5 excludes 5, this adds "item 1" through "item 4", four entries in all.
     */
    private fun addToList() {
        for (i in 1 until 5) {
            data.add("item $i")
        }
    }
}
