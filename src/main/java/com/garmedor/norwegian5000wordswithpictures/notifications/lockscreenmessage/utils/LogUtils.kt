/*
 * Writes the lock-screen message feature's debug messages under one log tag.
 */
package com.garmedor.norwegian5000wordswithpictures.notifications.lockscreenmessage.utils

import android.util.Log

fun logScreenMessage(message: String) {
    Log.d("LockScreenMessage", message)
}
