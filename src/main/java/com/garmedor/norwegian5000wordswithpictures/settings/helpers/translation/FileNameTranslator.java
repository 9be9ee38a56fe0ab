package com.garmedor.norwegian5000wordswithpictures.settings.helpers.translation;

/**
 * The app's translation files, each holding one text in every language. The first-run setup
 * downloads each of them into app_translator_support, where Translator reads them.
 */
public enum FileNameTranslator {
  Confirm("confirm.json"),
  Cancel("cancel.json"),
  ReminderNotificationsHaveBeenTurnedOff("reminder_notifications_have_been_turned_off.json"),
  PleaseEnableThisFunctionToGetMoreVocabulary("please_enable_this_function_to_get_more_vocabulary.json");

  private final String fileName;

  FileNameTranslator(String fileName) {
    this.fileName = fileName;
  }

  public String getFileName() {
    return fileName;
  }
}
