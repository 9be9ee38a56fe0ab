/*
 * Prepares the app's local content on first launch and redoes missing steps on later ones. Half a
 * second after construction, one runnable on a private HandlerThread creates the document folders.
 * It then requests the translation support files, a credential file, the wallpaper archive and the
 * main data archive, in that order. Each archive step downloads its zip when absent and unpacks it
 * on completion, or unpacks a zip already on disk whose target folder is missing. Progress goes to
 * one shared LiveData of Int, only the main data step posts the Boolean completion flag, and every
 * update uses postValue so it may come from any thread.
 */
package com.garmedor.norwegian5000wordswithpictures.app_introductions

import android.os.Environment
import android.os.Handler
import android.os.HandlerThread

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.garmedor.norwegian5000wordswithpictures.settings.helpers.documentdirectory.DocumentDirectory
import com.garmedor.norwegian5000wordswithpictures.settings.helpers.documentdirectory.DocumentDirectoryType
import com.garmedor.norwegian5000wordswithpictures.settings.helpers.download.DataDownloadType
import com.garmedor.norwegian5000wordswithpictures.settings.helpers.download.MyDownloadListener
import com.garmedor.norwegian5000wordswithpictures.settings.helpers.download.MyDownloadManager
import com.garmedor.norwegian5000wordswithpictures.settings.helpers.translation.FileNameTranslator

import java.io.File
import java.util.zip.ZipFile

/**
 * Creating this ViewModel is what starts setup: init launches the worker thread and schedules the
 * work, so callers only need to observe the two LiveData getters.
 */
class SetupDataViewModel : ViewModel(){
    /**
     * Holds the latest progress value posted by whichever download listener reported last.
     * Downloads of different files all write here, so a value does not say which file it belongs
     * to, and there is no value until the first post.
     */
    private var _dataViewModel = MutableLiveData<Int>()
    /**
     * Hands out the mutable object itself; observers attach to it to follow progress.
     */
    fun getDataViewModel() = _dataViewModel
    /**
     * Only downloadDatabase sets this. True is posted once the main data root folder exists or has
     * just been unpacked; false when the main data archive could not be downloaded.
     */
    private var _isDownloadFinished = MutableLiveData<Boolean>()
    /**
     * Like the progress getter, this returns the mutable object. An observer added before any post
     * is not called until downloadDatabase posts true or false.
     */
    fun isDownloadFinished() = _isDownloadFinished

    // Create a new handler and thread for background work
    private val delayTime = 500L
    /**
     * Both are assigned in init before setupData posts anything, and init is their only writer, so
     * setupData and onCleared always see them initialized.
     */
    private lateinit var handlerThread: HandlerThread
    private lateinit var backgroundHandler: Handler

    init {
        // Create a new thread for background work
        handlerThread = HandlerThread("BackgroundWorker")
        // The thread must be started before its looper is read on the next line; an unstarted
        // HandlerThread yields a null looper.
        handlerThread.start()
        // Bound to the worker's looper, so runnables posted here run off the main thread and the
        // file and zip work in setupData does not block the UI.
        backgroundHandler = Handler(handlerThread.looper)
        // Runs on every construction. The archive steps re-check the disk, so a second run skips
        // archives whose zip is already there.
        setupData()
    }

    override fun onCleared() {
        super.onCleared()
        // Quit the thread when ViewModel is cleared
        handlerThread.quit()
        // quit drops queued messages, and this call also clears the handler's callbacks, so a
        // ViewModel cleared within the 500 ms delay never runs setup. A runnable already executing
        // is not interrupted by either call and runs to its end.
        backgroundHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Everything runs in one posted runnable, one step after another. Folders are made first so
     * they exist before any download is requested, and downloadDatabase comes last. If an earlier
     * step throws, the remaining steps do not run, including the one that posts the completion
     * flag.
     */
    private fun setupData(){
        backgroundHandler.postDelayed( {
            createDirectoryDatabase()
            downloadSupportTranslateFiles()
            downloadGoogleCredentials()
            downloadDataWallpaper()
            // This is the only step in the list that posts to isDownloadFinished, so observers
            // waiting on that flag hear nothing from here until every step above has returned.
            downloadDatabase()
        }, delayTime)
    }

    /**
     * Asks the DocumentDirectory singleton for one folder per type, one call each. A new content
     * type that the download steps write into needs its line here, so that its folder exists
     * before setupData reaches the downloads.
     */
    private fun createDirectoryDatabase()
    {
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.Data)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.Audio)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.Image)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.Json)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.DataAllLanguages)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.DataAllLanguagesAudio)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.DataAllLanguagesJson)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.DataConversation)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.DataConversationAudio)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.DataConversationJson)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.DataConversationImage)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.DataSentencesExamples)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.DataSentencesExamplesAudio)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.DataSentencesExamplesJson)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.DataRootGrammar)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.DataGrammarPdf)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.DataSaved)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.TopicImages)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.AppTranslatorSupport)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.WordsDictionary)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.DictionarySearch)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.GameRoot)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.GameData)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.GameAudio)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.GameIcon)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.GameBackGround)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.DataWallpaper)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.DataWallpaperImage)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.SupportFiles)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.BookData)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.BookImage)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.BookJson)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.BookAudio)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.ProgressDatetime)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.ProgressDatetimePurchase)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.VocabularyReview)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.Screenshot)
        DocumentDirectory.getInstance().createDocumentDirectory(type = DocumentDirectoryType.GoogleCredentials)
    }

    /**
     * Sets the completion flag from three checks made in order. Example: with neither the zip nor
     * the data_root folder present, only the download listener posts, true after unpacking or
     * false on failure. With the zip but no folder, the second check unpacks it and posts true.
     * With the folder present, the last check posts true whatever the zip's state. Because
     * exists() reads the disk each time, a zip that arrives or is unpacked between checks changes
     * the later ones, so observers can see true more than once.
     */
    private fun downloadDatabase()
    {
        // Download Data Root
        val checkFileDataRootZip = File(Environment.getDataDirectory().toString() +"/data/com.garmedor.norwegian5000wordswithpictures/data/", "data_root.zip" )
        // The zip's presence alone gates the download; the data_root folder is not consulted here.
        if (!checkFileDataRootZip.exists()){
            // A fresh manager and anonymous listener serve this one file, and the listener reaches
            // this ViewModel's LiveData through the captured instance.
            val downloadDataRoot = MyDownloadManager(object : MyDownloadListener {
                // Observers are told of the failure. Setup is retried only when a later run finds
                // the zip still absent.
                override fun onFail(errorInfo: String) {
                    _isDownloadFinished.postValue(false)
                }
                override fun onStartDownload() {}
                override fun onProgress(progress: Int) {
                    // Progress for the main archive shares the same stream as the progress of the
                    // other downloads.
                    _dataViewModel.postValue(progress)
                }

                // Unpacks into the package folder, not data/. The archive's entries therefore need
                // a data_root/ prefix for the folder checks below, and on later runs, to find the
                // content.
                override fun onFinishDownload() {
                    val filePath = Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data/data_root.zip"
                    val outputPath = Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/"
                    unZip(filePath, outputPath)
                    // This is posted only after unZip returns. A corrupt zip makes ZipFile throw,
                    // so this line is skipped and no flag is posted from here.
                    _isDownloadFinished.postValue(true)
                }

            })
            downloadDataRoot.download(DataDownloadType.DataRoot, "data_root.zip")
        }
        // This is the unpacked content; its presence, not the zip's, is what later runs treat as
        // done.
        val checkDataRootFolder = File(Environment.getDataDirectory().toString() +"/data/com.garmedor.norwegian5000wordswithpictures/data_root")
        // Recovers when the zip is on disk but was never unpacked or the folder was removed. The
        // zip is re-checked on disk, so this also sees a zip that arrived during the request
        // above.
        if (!checkDataRootFolder.exists() && checkFileDataRootZip.exists()){
            val filePath = Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data/data_root.zip"
            val outputPath = Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/"
            unZip(filePath, outputPath)
            _isDownloadFinished.postValue(true)
        }
        if (checkDataRootFolder.exists()){
            _isDownloadFinished.postValue(true)
        }

    }

    /**
     * Uses the same check, download and unpack pattern for wallpaper, but with empty callbacks.
     * Progress and failure are not reported and no completion flag is posted, so observers cannot
     * tell when wallpaper is ready.
     */
    private fun downloadDataWallpaper()
    {
        // Download Data Root Wallpaper
        val checkFileDataRootZip = File(Environment.getDataDirectory().toString() +"/data/com.garmedor.norwegian5000wordswithpictures/data_wallpaper/", "data_root_wallpaper.zip" )
        if (!checkFileDataRootZip.exists()){
            val downloadDataRootBackground = MyDownloadManager(object : MyDownloadListener {
                override fun onFail(errorInfo: String) {}
                override fun onStartDownload() {}
                override fun onProgress(progress: Int) {}

                override fun onFinishDownload() {
                    val filePath = Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data_wallpaper/data_root_wallpaper.zip"
                    val outputPath = Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/"
                    // The zip lives in data_wallpaper/ yet unpacks into the package folder, which
                    // is where the data_root_wallpaper check looks.
                    unZip(filePath, outputPath)
                }

            })
            downloadDataRootBackground.download(DataDownloadType.DataWallpaper, "data_root_wallpaper.zip")
        }

        val checkDataRootFolder = File(Environment.getDataDirectory().toString() +"/data/com.garmedor.norwegian5000wordswithpictures/data_root_wallpaper")
        if (!checkDataRootFolder.exists() && checkFileDataRootZip.exists()){
            val filePath = Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data_wallpaper/data_root_wallpaper.zip"
            val outputPath = Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/"
            unZip(filePath, outputPath)
        }

    }

    /**
     * Conversation archive, following the wallpaper step's pattern. The zip sits under
     * data_conversation/, is unpacked into the package folder and is judged by the
     * data_root_conversation folder, with no progress or completion reported.
     */
    private fun downloadDatabaseConversation()
    {
        // Download Data Conversation
        val checkFileDataRootZip = File(Environment.getDataDirectory().toString() +"/data/com.garmedor.norwegian5000wordswithpictures/data_conversation/", "data_root_conversation.zip" )
        if (!checkFileDataRootZip.exists()){
            val downloadDataRoot = MyDownloadManager(object : MyDownloadListener {
                override fun onFail(errorInfo: String) {}
                override fun onStartDownload() {}
                override fun onProgress(progress: Int) {}

                override fun onFinishDownload() {
                    val filePath = Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data_conversation/data_root_conversation.zip"
                    val outputPath = Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/"
                    unZip(filePath, outputPath)
                }

            })
            downloadDataRoot.download(DataDownloadType.DataRootConversation, "data_root_conversation.zip")
        }
        val checkDataRootFolder = File(Environment.getDataDirectory().toString() +"/data/com.garmedor.norwegian5000wordswithpictures/data_root_conversation")
        if (!checkDataRootFolder.exists() && checkFileDataRootZip.exists()){
            val filePath = Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data_conversation/data_root_conversation.zip"
            val outputPath = Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/"
            unZip(filePath, outputPath)
        }
    }

    /**
     * Same pattern. The zip sits inside grammar/ but is unpacked into the package root, and
     * success is judged by the data_root_grammar folder.
     */
    private fun downloadDatabaseGrammar()
    {
        // Download Data Grammar
        val checkFileDataRootZip = File(Environment.getDataDirectory().toString() +"/data/com.garmedor.norwegian5000wordswithpictures/grammar/", "data_root_grammar.zip" )
        if (!checkFileDataRootZip.exists()){
            val downloadDataRoot = MyDownloadManager(object : MyDownloadListener {
                override fun onFail(errorInfo: String) {}
                override fun onStartDownload() {}
                override fun onProgress(progress: Int) {}

                override fun onFinishDownload() {
                    val filePath = Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/grammar/data_root_grammar.zip"
                    val outputPath = Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/"
                    unZip(filePath, outputPath)
                }

            })
            downloadDataRoot.download(DataDownloadType.DataRootGrammar, "data_root_grammar.zip")
        }
        val checkDataRootFolder = File(Environment.getDataDirectory().toString() +"/data/com.garmedor.norwegian5000wordswithpictures/data_root_grammar")
        if (!checkDataRootFolder.exists() && checkFileDataRootZip.exists()){
            val filePath = Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/grammar/data_root_grammar.zip"
            val outputPath = Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/"
            unZip(filePath, outputPath)
        }
    }

    /**
     * Flash card archive with the same pattern. Its zip shares the data/ folder with
     * data_root.zip, and its progress goes to the shared progress stream.
     */
    private fun downloadDataFlashCard()
    {
        // Download flash card
        val checkFileDataFlashCardZip = File(Environment.getDataDirectory().toString() +"/data/com.garmedor.norwegian5000wordswithpictures/data/", "data_flash_card.zip" )
        if (!checkFileDataFlashCardZip.exists()){
            val downloadDataRootFlashCard = MyDownloadManager(object : MyDownloadListener {
                override fun onFail(errorInfo: String) {}
                override fun onStartDownload() {}
                override fun onProgress(progress: Int) {
                    _dataViewModel.postValue(progress)
                }

                override fun onFinishDownload() {
                    val filePath = Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data/data_flash_card.zip"
                    val outputPath = Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/"
                    unZip(filePath, outputPath)
                }

            })
            // Requested under the DataRoot download type, the same type the main archive uses,
            // with its own file name.
            downloadDataRootFlashCard.download(DataDownloadType.DataRoot, "data_flash_card.zip")
        }

        val checkDataRootFlashFolder = File(Environment.getDataDirectory().toString() +"/data/com.garmedor.norwegian5000wordswithpictures/data_flash_card")
        if (!checkDataRootFlashFolder.exists() && checkFileDataFlashCardZip.exists()){
            val filePath = Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/data/data_flash_card.zip"
            val outputPath = Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/"
            unZip(filePath, outputPath)
        }
    }

    /**
     * Fetches a single JSON file with no unpacking. Its presence is the only check, and a finished
     * or failed download posts nothing beyond progress.
     */
    private fun downloadGoogleCredentials(){
        // Download Google Credential
        val checkCredentialFile = File(Environment.getDataDirectory().toString() +"/data/com.garmedor.norwegian5000wordswithpictures/google_credentials", "credential.json" )
        if (!checkCredentialFile.exists()){
            val downloadCredentialFirebase = MyDownloadManager(object : MyDownloadListener {
                override fun onFail(errorInfo: String) {}
                override fun onStartDownload() {}
                override fun onProgress(progress: Int) {
                    _dataViewModel.postValue(progress)
                }

                override fun onFinishDownload() {}

            })
            downloadCredentialFirebase.download(DataDownloadType.GoogleCredentials, "credential.json")
        }
    }

    /**
     * Book archive: downloads when the zip is absent and unpacks on completion. There is no second
     * branch, so a zip already on disk is left as it is.
     */
    private fun downloadDataRootBook(){
        // Download Book Data Root
        val checkFileBookDataRootZip = File(Environment.getDataDirectory().toString() +"/data/com.garmedor.norwegian5000wordswithpictures/book_data", "data_root_book.zip" )
        if (!checkFileBookDataRootZip.exists()){
            val downloadDataBookRoot = MyDownloadManager(object : MyDownloadListener {
                override fun onFail(errorInfo: String) {}
                override fun onStartDownload() {}
                override fun onProgress(progress: Int) {
                    _dataViewModel.postValue(progress)
                }

                override fun onFinishDownload() {
                    val filePath = Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/book_data/data_root_book.zip"
                    val outputPath = Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/"
                    unZip(filePath, outputPath)
                }

            })
            downloadDataBookRoot.download(DataDownloadType.DataRootBook, "data_root_book.zip")
        }
    }

    /**
     * Single configuration JSON under support_files/, fetched only when absent, with its progress
     * on the shared stream.
     */
    private fun downloadSupportFiles(){
        // Download Support config
        val checkSupportFile = File(Environment.getDataDirectory().toString() +"/data/com.garmedor.norwegian5000wordswithpictures/support_files/", "words_details_configuration.json" )
        if (!checkSupportFile.exists()){
            val downloadSupportFile = MyDownloadManager(object : MyDownloadListener {
                override fun onFail(errorInfo: String) {}
                override fun onStartDownload() {}
                override fun onProgress(progress: Int) {
                    _dataViewModel.postValue(progress)
                }

                override fun onFinishDownload() {}

            })
            downloadSupportFile.download(DataDownloadType.SupportFiles, "words_details_configuration.json")
        }
    }

    /**
     * Requests one file per FileNameTranslator constant, each with its own manager and listener.
     * No existence check is made, so every run asks for every file again, and all their progress
     * values interleave on the shared stream.
     */
    private fun downloadSupportTranslateFiles(){
        FileNameTranslator.values().forEach {
            val downloadSupportFile = MyDownloadManager(object : MyDownloadListener {
                override fun onFail(errorInfo: String) {}
                override fun onStartDownload() {}
                override fun onProgress(progress: Int) {
                    _dataViewModel.postValue(progress)
                }

                override fun onFinishDownload() {}

            })
            downloadSupportFile.download(DataDownloadType.AppTranslatorSupport, it.fileName)
        }
    }

    /**
     * Requests dictionary.json on every call, with no existence check and no unpacking.
     */
    private fun downloadWordsDictionary(){
        val downloadWordsDictionary = MyDownloadManager(object : MyDownloadListener {
            override fun onFail(errorInfo: String) {}
            override fun onStartDownload() {}
            override fun onProgress(progress: Int) {
                _dataViewModel.postValue(progress)
            }

            override fun onFinishDownload() {}
        })
        downloadWordsDictionary.download(DataDownloadType.WordsDictionary, "dictionary.json")
    }

    /**
     * Dictionary search archive. Unlike the others, it unpacks into the dictionary_search folder
     * itself rather than the package folder.
     */
    private fun downloadDictionarySearch(){
        // Download Dictionary Search
        val checkFileDictionarySearchZip = File(Environment.getDataDirectory().toString() +"/data/com.garmedor.norwegian5000wordswithpictures/dictionary_search/", "dictionary_search.zip" )
        if (!checkFileDictionarySearchZip.exists()){
            val downloadDictionarySearchRoot = MyDownloadManager(object : MyDownloadListener {
                override fun onFail(errorInfo: String) {}
                override fun onStartDownload() {}
                override fun onProgress(progress: Int) {
                    _dataViewModel.postValue(progress)
                }

                override fun onFinishDownload() {
                    val filePath = Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/dictionary_search/dictionary_search.zip"
                    val outputPath = Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/dictionary_search"
                    unZip(filePath, outputPath)
                }

            })
            downloadDictionarySearchRoot.download(DataDownloadType.DictionarySearch, "dictionary_search.zip")
        }

        val checkFileDictionaryFolder = File(Environment.getDataDirectory().toString() +"/data/com.garmedor.norwegian5000wordswithpictures/dictionary_search/dictionary_search.zip")
        if (!checkFileDictionaryFolder.exists() && checkFileDictionarySearchZip.exists()){
            val filePath = Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/dictionary_search/dictionary_search.zip"
            val outputPath = Environment.getDataDirectory().toString() + "/data/com.garmedor.norwegian5000wordswithpictures/dictionary_search"
            unZip(filePath, outputPath)
        }
    }

    /**
     * Extracts every entry of the zip at zipFilePath under targetPath, skipping entries that would
     * resolve outside it. Directories are created for directory entries only, so a file entry's
     * parent must already exist, either from an earlier directory entry or from before; otherwise
     * opening the output stream fails and extraction stops. Existing files are overwritten.
     */
    private fun unZip(zipFilePath: String, targetPath: String) {
        // The canonical form resolves symlinks and '..', so the prefix check compares like with
        // like. Example: with target /data/data/pkg, entry data_root/a.json becomes
        // /data/data/pkg/data_root/a.json and passes, while ../x becomes /data/data/x and is
        // skipped. The added separator also keeps /data/data/pkg2/... from passing as a child of
        // /data/data/pkg.
        val targetDir = File(targetPath).canonicalFile
        // use closes the ZipFile even when an entry throws. The exception still ends extraction
        // partway and reaches the caller, and files already written stay on disk.
        ZipFile(zipFilePath).use { zip ->
            zip.entries().asSequence().forEach { entry ->
                val outFile = File(targetPath, entry.name)
                // skip entries that would land outside the target directory
                if (!outFile.canonicalPath.startsWith(targetDir.path + File.separator)) {
                    // Acts as a continue: only this entry is skipped and the loop goes on.
                    return@forEach
                }
                // isDirectory is true when the entry name ends with '/'. mkdirs returns false for
                // a folder that already exists, and that result is ignored.
                if (!entry.isDirectory) {
                    // if the entry is a file, extract it
                    zip.getInputStream(entry).use { input ->
                        outFile.outputStream().use { output ->
                            input.copyTo(output)
                        }
                    }
                } else {
                    // if the entry is a directory, make the directory
                    outFile.mkdirs()
                }
            }
        }
    }

}
