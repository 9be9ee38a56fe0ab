package com.garmedor.norwegian5000wordswithpictures.settings.helpers.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.garmedor.norwegian5000wordswithpictures.R

/**
 * A dialog with a picture for its type, a title, a body and two buttons. It is on screen as soon
 * as it is built; the extension functions below fill it in, each returning the dialog so that
 * calls can be chained.
 */
class BeautifulDialog private constructor(activity: Activity) {
  enum class TYPE { NOTIFICATION_PERMISSION }

  enum class POSITIONS { CENTER }

  val dialog = Dialog(activity).apply {
    setContentView(R.layout.dialog_beautiful)
    show()
  }

  companion object {
    fun build(activity: Activity) = BeautifulDialog(activity)
  }
}

/** titleColor and bodyColor are colour resource ids. */
fun BeautifulDialog.title(title: String, titleColor: Int) = text(R.id.tvTitle, title, titleColor)

fun BeautifulDialog.body(body: String, bodyColor: Int) = text(R.id.tvBody, body, bodyColor)

fun BeautifulDialog.type(type: BeautifulDialog.TYPE) = apply {
  dialog.findViewById<ImageView>(R.id.ivType).setImageResource(
    when (type) {
      BeautifulDialog.TYPE.NOTIFICATION_PERMISSION -> R.drawable.dialog_notification_permission
    }
  )
}

fun BeautifulDialog.position(position: BeautifulDialog.POSITIONS) = apply {
  dialog.window?.setGravity(
    when (position) {
      BeautifulDialog.POSITIONS.CENTER -> Gravity.CENTER
    }
  )
}

/** A button runs its action, then closes the dialog. */
fun BeautifulDialog.onPositive(text: String, action: () -> Unit) = button(R.id.btnPositive, text, action)

fun BeautifulDialog.onNegative(text: String, action: () -> Unit) = button(R.id.btnNegative, text, action)

fun BeautifulDialog.hideNegativeButton(statusBool: Boolean) = apply {
  dialog.findViewById<Button>(R.id.btnNegative).isVisible = !statusBool
}

private fun BeautifulDialog.button(id: Int, text: String, action: () -> Unit) = apply {
  dialog.findViewById<Button>(id).apply {
    this.text = text
    setOnClickListener {
      action()
      dialog.dismiss()
    }
  }
}

private fun BeautifulDialog.text(id: Int, text: String, color: Int) = apply {
  dialog.findViewById<TextView>(id).apply {
    this.text = text
    setTextColor(ContextCompat.getColor(context, color))
  }
}
