/*
 * Creates the app's local storage folders under the device data directory, with one folder for
 * each DocumentDirectoryType constant. A caller takes the shared instance from getInstance and
 * passes a type to createDocumentDirectory. That method maps the type to a fixed path below the
 * app's package folder and makes the folder if it is missing. Folders nest up to two levels, such
 * as game_data and then game_data/audio. Only the last level is created, so a parent type must be
 * created before its children. The download managers in the download package write files into
 * these same relative paths.
 */
package com.garmedor.norwegian5000wordswithpictures.settings.helpers.documentdirectory

import android.os.Environment

import java.io.File

/**
 * Holds no state, so the shared instance and any instance made with the public constructor behave
 * alike.
 */
class DocumentDirectory {
  companion object {
    /**
     * Created once, when the companion object is first used, and returned by every getInstance
     * call.
     */
    private val instance = DocumentDirectory()
    fun getInstance() = instance
  }

  /**
   * Builds "<data dir>/data/com.garmedor.norwegian5000wordswithpictures/<sub path>"; with a data
   * directory of "/data", Audio becomes
   * "/data/data/com.garmedor.norwegian5000wordswithpictures/data/audio". Calling it again for an
   * existing folder changes nothing.
   */
  fun createDocumentDirectory(type: DocumentDirectoryType) {
    // Every branch of the when below assigns this, so the nullable type only covers the moment
    // before the match.
    var folder: File? = null
    // Each DocumentDirectoryType constant has its own branch, which lets folder be used as
    // non-null after the when; a constant added to the enum needs a branch here too.
    when (type) {
      DocumentDirectoryType.Data -> {
        folder =
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data") }
      // Audio, Image and Json sit inside the Data folder, and mkdir below makes nothing if that
      // folder is absent, so Data must be created first.
      DocumentDirectoryType.Audio -> {
        folder =
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data/audio")
      }
      DocumentDirectoryType.Image -> {
        folder =
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data/image")
      }
      DocumentDirectoryType.Json -> {
        folder =
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data/json")
      }
      // The folder is named data_languages, and the download managers use the same data_languages
      // prefix.
      DocumentDirectoryType.DataAllLanguages -> {
        folder =
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data_languages")
      }
      // DataAllLanguagesAudio and DataAllLanguagesJson need DataAllLanguages created first.
      DocumentDirectoryType.DataAllLanguagesAudio -> {
        folder =
            File(Environment.getDataDirectory()
                .toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data_languages/audio")
      }
      DocumentDirectoryType.DataAllLanguagesJson -> {
        folder =
            File(Environment.getDataDirectory()
                .toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data_languages/json")
      }
      DocumentDirectoryType.DataRootGrammar -> {
        folder =
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/grammar")
      }
      // grammar/pdf needs DataRootGrammar created first, because only the last path segment is
      // made.
      DocumentDirectoryType.DataGrammarPdf -> {
        folder =
            File(Environment.getDataDirectory()
                .toString() + "/data/com.garmedor.norwegian5000wordswithpictures/grammar/pdf")
      }
      DocumentDirectoryType.DataConversation -> {
        folder =
            File(Environment.getDataDirectory()
                .toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data_conversation")
      }
      // The audio, image and json folders of data_conversation need DataConversation created
      // first.
      DocumentDirectoryType.DataConversationAudio -> {
        folder =
            File(Environment.getDataDirectory()
                .toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data_conversation/audio")
      }
      DocumentDirectoryType.DataConversationImage -> {
        folder =
            File(Environment.getDataDirectory()
                .toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data_conversation/image")
      }
      DocumentDirectoryType.DataConversationJson -> {
        folder =
            File(Environment.getDataDirectory()
                .toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data_conversation/json")
      }
      DocumentDirectoryType.DataSentencesExamples -> {
        folder =
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data_sentences_examples")
      }
      // The audio and json folders of data_sentences_examples need DataSentencesExamples created
      // first.
      DocumentDirectoryType.DataSentencesExamplesAudio -> {
        folder =
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data_sentences_examples/audio")
      }
      DocumentDirectoryType.DataSentencesExamplesJson -> {
        folder =
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data_sentences_examples/json")
      }
      DocumentDirectoryType.TopicImages -> {
        folder =
            File(Environment.getDataDirectory()
                .toString() + "/data/com.garmedor.norwegian5000wordswithpictures/topic_images")
      }
      DocumentDirectoryType.BookData -> {
        folder =
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/book_data")
      }
      // BookImage, BookJson and BookAudio need BookData created first.
      DocumentDirectoryType.BookImage -> {
        folder =
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/book_data/image")
      }
      DocumentDirectoryType.BookJson -> {
        folder =
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/book_data/json")
      }
      DocumentDirectoryType.BookAudio -> {
        folder =
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/book_data/audio")
      }
      // GameRoot creates game_data, the parent of the four Game folders below.
      DocumentDirectoryType.GameRoot -> {
        folder =
            File(Environment.getDataDirectory()
                .toString() + "/data/com.garmedor.norwegian5000wordswithpictures/game_data")
      }
      // GameData, GameAudio, GameBackGround and GameIcon need GameRoot created first.
      DocumentDirectoryType.GameData -> {
        folder =
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/game_data/data")
      }
      DocumentDirectoryType.GameAudio -> {
        folder =
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/game_data/audio")
      }
      DocumentDirectoryType.GameBackGround -> {
        folder =
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/game_data/background")
      }
      DocumentDirectoryType.GameIcon -> {
        folder =
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/game_data/icon")
      }
      DocumentDirectoryType.DataSaved -> {
        folder =
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data_saved")
      }
      DocumentDirectoryType.DataWallpaper -> {
        folder =
            File(Environment.getDataDirectory()
                .toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data_wallpaper")
      }
      // data_wallpaper/image needs DataWallpaper created first.
      DocumentDirectoryType.DataWallpaperImage -> {
        folder =
            File(Environment.getDataDirectory()
                .toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data_wallpaper/image")
      }
      DocumentDirectoryType.AppTranslatorSupport -> {
        folder =
            File(Environment.getDataDirectory()
                .toString() + "/data/com.garmedor.norwegian5000wordswithpictures/app_translator_support")
      }
      DocumentDirectoryType.WordsDictionary -> {
        folder =
            File(Environment.getDataDirectory()
                .toString() + "/data/com.garmedor.norwegian5000wordswithpictures/words_dictionary")
      }
      DocumentDirectoryType.DictionarySearch -> {
        folder =
            File(Environment.getDataDirectory()
                .toString() + "/data/com.garmedor.norwegian5000wordswithpictures/dictionary_search")
      }
      DocumentDirectoryType.SupportFiles -> {
        folder =
            File(Environment.getDataDirectory()
                .toString() + "/data/com.garmedor.norwegian5000wordswithpictures/support_files")
      }
      DocumentDirectoryType.ProgressDatetime -> {
        folder =
            File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/progress_datetime")
      }
      // progress_datetime_purchase is a top-level sibling of progress_datetime, not a folder
      // inside it, so it needs no other type first.
      DocumentDirectoryType.ProgressDatetimePurchase -> {
        folder =
            File(Environment.getDataDirectory()
                .toString() + "/data/com.garmedor.norwegian5000wordswithpictures/progress_datetime_purchase")
      }
      DocumentDirectoryType.VocabularyReview -> {
        folder =
            File(Environment.getDataDirectory()
                .toString() + "/data/com.garmedor.norwegian5000wordswithpictures/vocabulary_review")
      }
      // Screenshot maps to screenshot_lets_me_speak, the same relative path both download managers
      // use for DataDownloadType.Screenshot.
      DocumentDirectoryType.Screenshot -> {
        folder =
            File(Environment.getDataDirectory()
                .toString() + "/data/com.garmedor.norwegian5000wordswithpictures/screenshot_lets_me_speak")
      }
      DocumentDirectoryType.GoogleCredentials -> {
        folder =
            File(Environment.getDataDirectory()
                .toString() + "/data/com.garmedor.norwegian5000wordswithpictures/google_credentials")
      }
    }

    // exists() is also true for a regular file, so a file already at this path stops the folder
    // from being made.
    if (!folder.exists())
      // mkdir creates only the last path segment and its Boolean result is dropped, so a missing
      // parent or a refused write ends the call with no folder and no error.
      folder.mkdir()

  }
}
