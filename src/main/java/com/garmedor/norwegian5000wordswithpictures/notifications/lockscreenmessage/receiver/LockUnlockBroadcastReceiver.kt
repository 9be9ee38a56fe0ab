package com.garmedor.norwegian5000wordswithpictures.notifications.lockscreenmessage.receiver

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.garmedor.norwegian5000wordswithpictures.notifications.lockscreenmessage.utils.logScreenMessage

/** Logs screen off, screen on and user present, each with whether the keyguard is locked. */
class LockUnlockBroadcastReceiver(private val keyguardManager: KeyguardManager) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        logScreenMessage("${intent.action}, keyguard locked: ${keyguardManager.isKeyguardLocked}")
    }
}
