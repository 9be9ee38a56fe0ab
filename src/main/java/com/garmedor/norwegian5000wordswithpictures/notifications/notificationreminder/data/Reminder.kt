package com.garmedor.norwegian5000wordswithpictures.notifications.notificationreminder.data

/** One reminder: a vocabulary item to show at hour:minute on the given days. */
data class Reminder(
    val id: Long = 0,
    val name: String? = null,
    val type: String = "",
    val image: String? = null,
    val desc: String? = null,
    val note: String? = null,
    val days: String? = null,
    val administered: Boolean = false,
    val hour: Int = 0,
    val minute: Int = 0
)
