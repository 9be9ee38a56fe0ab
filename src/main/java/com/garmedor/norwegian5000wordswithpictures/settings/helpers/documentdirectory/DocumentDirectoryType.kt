/*
 * Lists the local folders that DocumentDirectory.createDocumentDirectory can make, each mapped
 * there to one fixed path. On most lines with several constants, the first constant names the
 * parent folder of the others.
 */
package com.garmedor.norwegian5000wordswithpictures.settings.helpers.documentdirectory

enum class DocumentDirectoryType {
  Data, Audio, Image, Json,
  DataAllLanguages, DataAllLanguagesAudio, DataAllLanguagesJson,
  DataConversation, DataConversationAudio, DataConversationImage, DataConversationJson,
  DataSentencesExamples, DataSentencesExamplesAudio, DataSentencesExamplesJson,
  DataRootGrammar, DataGrammarPdf,
  DataSaved,
  TopicImages,
  GameRoot, GameData, GameAudio, GameBackGround, GameIcon,
  DataWallpaper, DataWallpaperImage,
  AppTranslatorSupport,
  WordsDictionary, DictionarySearch,
  SupportFiles,
  BookData, BookImage, BookJson, BookAudio,
  ProgressDatetime, ProgressDatetimePurchase,
  VocabularyReview,
  Screenshot,
  GoogleCredentials
}
