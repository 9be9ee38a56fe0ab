/*
 * Downloads a file from Firebase Storage into the app's local data folder and reports to the
 * single listener given to the constructor. download maps a DataDownloadType and a file name to a
 * relative path. It uses that path both as the storage reference and below the app's package
 * folder, and skips the transfer when the local file already exists. The mapping matches
 * DownloadManagerFirebase branch for branch; only the source of the listener differs.
 */
package com.garmedor.norwegian5000wordswithpictures.settings.helpers.download

import android.os.Environment

import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.ktx.storage

import java.io.File

/**
 * Every download call on one instance reports to this same listener, and no callback carries a
 * file name, so parallel downloads on one instance can't be told apart.
 */
class MyDownloadManager(private var listener: MyDownloadListener) {

  private val storage = Firebase.storage

  fun download(datatype: DataDownloadType, filename: String) {
    // Called even when the file already exists locally; in that case onFinishDownload follows at
    // once.
    listener.onStartDownload()
    // The when below fills this; for example, (DataConversationAudio, "c1.mp3") becomes
    // "data_conversation/audio/c1.mp3".
    var data = ""
    when (datatype) {
      DataDownloadType.DataRoot -> {
        data = "data/${filename}"
      }
      DataDownloadType.ElementWords -> { data = "data_root/element_words/${filename}" }
      DataDownloadType.Image -> {
        data = "data/image/${filename}"
      }
      DataDownloadType.Json -> {
        data = "data/json/${filename}"
      }
      DataDownloadType.DataAllLanguagesAudio -> { data = "data_languages/audio/${filename}" }
      DataDownloadType.DataAllLanguagesJson -> { data = "data_languages/json/${filename}" }
      DataDownloadType.DataRootConversation -> { data = "data_conversation/${filename}" }
      DataDownloadType.DataConversationAudio -> { data = "data_conversation/audio/$filename" }
      DataDownloadType.DataConversationImage -> { data = "data_conversation/image/$filename" }
      DataDownloadType.DataConversationJson -> { data = "data_conversation/json/$filename" }
      DataDownloadType.DataSentencesExamplesAudio -> { data = "data_sentences_examples/audio/$filename"}
      DataDownloadType.DataSentencesExamplesJson -> { data = "data_sentences_examples/json/$filename"}
      DataDownloadType.DataRootGrammar -> { data = "grammar/$filename" }
      DataDownloadType.DataGrammarPdf -> { data = "grammar/pdf/$filename" }
      DataDownloadType.TopicImages -> { data = "topic_images/$filename" }
      DataDownloadType.WordsDictionary -> { data = "words_dictionary/$filename" }
      DataDownloadType.DictionarySearch -> { data = "dictionary_search/$filename" }
      DataDownloadType.AppTranslatorSupport -> { data = "app_translator_support/$filename" }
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

    // With a data directory of "/data", that example lands at
    // "/data/data/com.garmedor.norwegian5000wordswithpictures/data_conversation/audio/c1.mp3".
    val localFile = File(Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/" + data)
    // Presence alone decides: an existing file of any size is kept and never fetched again.
    if (!localFile.exists()) {
      // Firebase calls these listeners asynchronously, after download has returned; on failure,
      // onFail gets the exception's toString text.
      storage.getReference(data).getFile(localFile).addOnFailureListener {
        listener.onFail(it.toString())
      }.addOnSuccessListener {
        listener.onFinishDownload()
      }.addOnProgressListener {
        // Updates with a total of 0, which would divide by zero, are skipped. Otherwise the
        // percent uses Long math with the multiply first: 3 of 4 bytes gives 300 / 4 = 75.
        if (it.totalByteCount.toInt() != 0) {
          val progress = (it.bytesTransferred * 100 / it.totalByteCount).toInt()
          listener.onProgress(progress)
        }
      }
    } else {
      // This runs synchronously, so onFinishDownload arrives before download returns.
      listener.onFinishDownload()
    }


  }
}
