package com.garmedor.norwegian5000wordswithpictures.notifications.foregroundservice

import java.time.LocalDateTime

/** State shared by the app's parts for as long as its process lives. */
object Repository {
    /** When NotificationService was last created. */
    var onCreateTime: LocalDateTime? = null
}
