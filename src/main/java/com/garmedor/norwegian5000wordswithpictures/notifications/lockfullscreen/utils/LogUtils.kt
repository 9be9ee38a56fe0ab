/*
 * Writes the lock-full-screen feature's debug messages under one log tag.
 */
package com.garmedor.norwegian5000wordswithpictures.notifications.lockfullscreen.utils

import android.util.Log

fun logLockFullScreen(message: String) {
    Log.d("LockFullScreen", message)
}
