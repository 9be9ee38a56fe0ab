package com.garmedor.norwegian5000wordswithpictures.notifications.foregroundservice.utils

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

/**
 * Some phone brands stop apps from starting in the background until the user allows it on a
 * settings screen of their own. On those brands this opens that screen; on others it does nothing.
 */
class AutoStartHelper private constructor() {

    fun getAutoStartPermission(context: Context) {
        val autoStartScreen = autoStartScreens[Build.BRAND.lowercase()] ?: return
        try {
            context.startActivity(
                Intent().setComponent(autoStartScreen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: ActivityNotFoundException) {
            Log.w("AutoStartHelper", "No autostart screen on this phone: ${e.message}")
        }
    }

    companion object {
        val shareInstance = AutoStartHelper()

        private val autoStartScreens = mapOf(
            "xiaomi" to ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            "oppo" to ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            "vivo" to ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            "letv" to ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            "honor" to ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
        )
    }
}
