/*
 * Fetches one file from Firebase Storage into the app's local data folder and reports to a
 * listener passed with each call. download turns a DataDownloadType and a file name into a
 * relative path. It uses that path both as the storage reference and below the app's package
 * folder, and starts a transfer only when no local file exists. The Firebase task runs
 * asynchronously, so download returns before any success, failure or progress callback arrives.
 * One shared instance is offered, and it keeps no per-download state, so concurrent calls are told
 * apart only by their listeners.
 */
package com.garmedor.norwegian5000wordswithpictures.settings.helpers.download

import android.os.Environment

import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.ktx.storage

import java.io.File

class DownloadManagerFirebase {
  companion object {
    /**
     * Created with the companion object; the constructor stays public, so other instances can
     * still be made.
     */
    val sharedInstance = DownloadManagerFirebase()
  }

  /**
   * The default Firebase Storage instance; getReference resolves the relative paths below against
   * its bucket root.
   */
  private val storage = Firebase.storage

  /**
   * Has the same four callbacks as MyDownloadListener but is a separate type, so an implementation
   * of one can't be passed where the other is expected. onStartDownload comes first, then any
   * onProgress percentages, ending with onFinishDownload or onFail.
   */
  interface DownloadListener {
    fun onStartDownload()
    fun onProgress(progress: Int)
    fun onFinishDownload()
    fun onFail(errorInfo: String)
  }

  fun download(datatype: DataDownloadType, filename: String, listener: DownloadListener) {
    // Sent before the existence check, so an already present file gets onStartDownload, then
    // onFinishDownload at once.
    listener.onStartDownload()
    // Every branch of the when assigns this. Each path is relative, with no leading slash, so it
    // serves both as the storage path and as the end of the local path.
    var data = ""
    // For example, (GameIcon, "a.png") gives "game_data/icon/a.png".
    when (datatype) {
      DataDownloadType.DataRoot -> { data = "data/$filename" }
      DataDownloadType.ElementWords -> { data = "data_root/element_words/$filename" }
      DataDownloadType.Image -> { data = "data/image/$filename" }
      DataDownloadType.Json -> { data = "data/json/$filename" }
      DataDownloadType.DataAllLanguagesAudio -> { data = "data_languages/audio/$filename" }
      DataDownloadType.DataAllLanguagesJson -> { data = "data_languages/json/$filename" }
      DataDownloadType.DataRootConversation -> { data = "data_conversation/$filename" }
      DataDownloadType.DataConversationAudio -> { data = "data_conversation/audio/$filename" }
      DataDownloadType.DataConversationImage -> { data = "data_conversation/image/$filename" }
      DataDownloadType.DataConversationJson -> { data = "data_conversation/json/$filename" }
      DataDownloadType.TopicImages -> { data = "topic_images/$filename" }
      DataDownloadType.WordsDictionary -> { data = "words_dictionary/$filename" }
      DataDownloadType.DictionarySearch -> { data = "dictionary_search/$filename" }
      DataDownloadType.AppTranslatorSupport -> { data = "app_translator_support/$filename" }
      DataDownloadType.DataSentencesExamplesAudio -> { data = "data_sentences_examples/audio/$filename"}
      DataDownloadType.DataSentencesExamplesJson -> { data = "data_sentences_examples/json/$filename"}
      DataDownloadType.DataRootGrammar -> { data = "grammar/$filename" }
      DataDownloadType.DataGrammarPdf -> { data = "grammar/pdf/$filename" }
      DataDownloadType.GameAudio -> { data = "game_data/audio/$filename" }
      DataDownloadType.GameBackGround -> { data = "game_data/background/$filename" }
      DataDownloadType.GameIcon -> { data = "game_data/icon/$filename" }
      DataDownloadType.GameData -> { data = "game_data/data/$filename" }
      DataDownloadType.DataWallpaper -> { data = "data_wallpaper/$filename" }
      DataDownloadType.DataWallpaperImage -> { data = "data_wallpaper/image/$filename" }
      DataDownloadType.SupportFiles -> { data = "support_files/$filename" }
      DataDownloadType.DataRootBook -> { data = "book_data/$filename" }
      DataDownloadType.BookImage -> { data = "book_data/image/$filename" }
      DataDownloadType.BookJson -> { data = "book_data/json/$filename" }
      DataDownloadType.Screenshot -> { data = "screenshot_lets_me_speak/$filename" }
      DataDownloadType.GoogleCredentials -> { data = "google_credentials/$filename" }
    }

    // The local copy keeps that relative path, e.g.
    // ".../com.garmedor.norwegian5000wordswithpictures/data/json/words.json".
    val localFile = File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/"+ data)
    // Presence alone decides: an existing file of any size counts as downloaded and is not fetched
    // again, so deleting it is the way to force a new download.
    if (!localFile.exists()) {
      // getFile writes the stored object's bytes to localFile; Firebase Task listeners added
      // without an executor run later on the main thread.
      storage.getReference(data).getFile(localFile)
        .addOnFailureListener {
          // it is the exception, so errorInfo holds its toString text.
          listener.onFail(it.toString())
        }
        .addOnSuccessListener {
          listener.onFinishDownload()
        }
        .addOnProgressListener {
          // A total of 0 would divide by zero, so such updates send no progress.
          if (it.totalByteCount.toInt() != 0) {
            // Multiplying before dividing keeps the percent in Long integer math: 1023 of 2048
            // bytes gives 102300 / 2048 = 49, rounded down.
            val progress = (it.bytesTransferred * 100 / it.totalByteCount).toInt()
            listener.onProgress(progress)
          }
        }
    } else {
      // This runs synchronously inside download, so here onFinishDownload arrives before download
      // returns.
      listener.onFinishDownload()
    }



  }
}
