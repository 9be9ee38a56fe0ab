package com.garmedor.norwegian5000wordswithpictures.settings.helpers.translation

import android.os.Environment

import org.json.JSONObject

import java.io.File

/**
 * Reads the app's texts in the language chosen on the intro's language page. A translation file is
 * a JSON object with one text for each language, keyed by the language's name as the page lists it.
 */
object Translator {
  /** The chosen language's name, saved by the language page. */
  val languageFile: File
    get() = File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data_saved/language.txt")

  /**
   * The text of that translation file in the saved language; null when the file, the saved
   * language or its entry is missing, so that the caller's own text shows.
   */
  fun getTranslator(fileName: String): String? {
    val file = File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/app_translator_support/" + fileName)
    if (!file.exists() || !languageFile.exists()) {
      return null
    }
    return JSONObject(file.readText()).optString(languageFile.readText()).ifEmpty { null }
  }
}
