package com.garmedor.norwegian5000wordswithpictures.settings.helpers.download

/**
 * Remote folder of a file in Firebase Storage; the same relative path is used for the local copy.
 * DataRootConversation and DataRootBook stand for data_conversation and book_data, the folders
 * DocumentDirectoryType calls DataConversation and BookData.
 */
enum class DataDownloadType {
  // DataRoot - "data"
  DataRoot,
  // ElementWords - "data_root/element_words/"
  ElementWords,
  // Image - "data/image/"
  Image,
  // Json - "data/json/"
  Json,
  // DataAllLanguagesAudio - "data_languages/audio/"
  DataAllLanguagesAudio, DataAllLanguagesJson,
  // DataRootConversation - data_conversation/
  DataRootConversation, DataConversationAudio, DataConversationImage, DataConversationJson,
  // DataSentencesExamplesAudio - "data_sentences_examples/audio/"
  DataSentencesExamplesAudio, DataSentencesExamplesJson,
  // DataRootGrammar - grammar/
  DataRootGrammar, DataGrammarPdf,
  // TopicImages - "topic_images/"
  TopicImages,
  // GameData - "game_data/data/"
  GameData, GameAudio, GameBackGround, GameIcon,
  //DataWallpaper - "data_wallpaper/"
  DataWallpaper, DataWallpaperImage,
  // AppTranslatorSupport - "app_translator_support/",
  AppTranslatorSupport,
  // WordsDictionary - "words_dictionary/"
  WordsDictionary,
  // DictionarySearch - "dictionary_search/"
  DictionarySearch,
  // SupportFiles - "support_files/"
  SupportFiles,
  // Book - "book_data/"
  // DataRootBook -> book_data/, BookImage -> book_data/image/, BookJson -> book_data/json/
  DataRootBook, BookImage, BookJson,
  //Screen Shot -> screenshot_lets_me_speak/
  Screenshot,
  //GoogleCredentials -> google_credentials/
  GoogleCredentials
}
