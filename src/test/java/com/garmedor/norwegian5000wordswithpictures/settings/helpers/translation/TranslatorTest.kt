/*
 * Checks that Translator.getTranslator gives the text for the language saved in
 * data_saved/language.txt from the named file, or null.
 */
package com.garmedor.norwegian5000wordswithpictures.settings.helpers.translation

import com.garmedor.norwegian5000wordswithpictures.TestHost
import com.garmedor.norwegian5000wordswithpictures.TestHost.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TranslatorTest {

    @Test
    fun givesTheSavedLanguagesTextOrNull() {
        TestHost.install()
        val file = FileNameTranslator.Confirm.fileName
        TestHost.appFolder.put("app_translator_support/$file", "{\"English\": \"Confirm\", \"Deutsch\": \"Bestätigen\"}")
        // No language is saved yet, so even a present file gives null.
        assertNull(Translator.getTranslator(file))

        TestHost.appFolder.put("data_saved/language.txt", "Deutsch")
        assertEquals("Bestätigen", Translator.getTranslator(file))
        // No Cancel file was written, so it gives null.
        assertNull(Translator.getTranslator(FileNameTranslator.Cancel.fileName))

        TestHost.appFolder.put("data_saved/language.txt", "Español")
        // A saved language the file has no key for also gives null.
        assertNull(Translator.getTranslator(file))
    }
}
